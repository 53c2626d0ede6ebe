// Stand-in for the game's server: game list, rankings, statistics, gifts, honors, banners, sign-in and tasks.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gold moves only where the app asks for it (a gift, a claimed award); rankings sort the stored users by a
 * profile number.
 */
public class GameDataHandler {
    static final String GAME_NAME = "狼人杀";
    private static final int[][] GIFTS = {{1, 1, 1}, {2, 10, 10}, {3, 100, 120}};
    private static final String[] GIFT_NAMES = {"鲜花", "香吻", "跑车"};
    private static final String[] TASK_NAMES = {"分享游戏", "每日登录", "充值任意金额"};
    private static final int[] TASK_AWARDS = {20, 10, 5};
    private static final String[] HONOR_NAMES = {"MVP", "连胜达人", "狼王", "神预言家", "妙手女巫", "神枪猎人"};
    private static final String[] HONOR_DESCRIPTIONS = {"获得一次MVP", "连胜5局", "作为狼人获胜10局",
            "作为预言家获胜10局", "作为女巫获胜10局", "作为猎人获胜10局"};
    /** jid -> first day of the current seven-day sign-in round */
    private final Map<String, String> signInStart = new HashMap<>();
    /** jid + "/" + task serial -> progress result (1 can be claimed, 2 claimed) */
    private final Map<String, Integer> taskResults = new HashMap<>();

    void register(Dispatcher d) {
        d.add("GET", "api/werewolf/game/list", this::gameList);
        d.add("POST", "api/werewolf/game/upgrade", ex -> Exchange.ok("game_list", games(ex)));
        d.add("GET", "api/werewolf/data/rank", ex -> ranking(ex, "rank_score"));
        d.add("GET", "api/werewolf/data/charm", ex -> ranking(ex, "receive_flowers"));
        d.add("GET", "api/werewolf/data/forbes", ex -> ranking(ex, "gold_num"));
        d.add("GET", "api/werewolf/data/role", ex -> ranking(ex, "score"));
        d.add("GET", "api/werewolf/data/stat/{jid}", this::stat);
        d.add("GET", "api/werewolf/gift/list", this::giftList);
        d.add("POST", "api/werewolf/gift/give", this::give);
        d.add("GET", "api/werewolf/gift/flow/{jid}", this::flow);
        d.add("GET", "api/werewolf/gift/beloved/{jid}", this::beloved);
        d.add("GET", "api/werewolf/honor/list/{jid}", this::honorList);
        d.add("GET", "api/werewolf/banner/list", ex -> Exchange.ok("banner_list", new JsonArray()));
        d.add("GET", "api/werewolf/signin/data", this::signInData);
        d.add("PUT", "api/werewolf/signin/award", this::signInAward);
        d.add("GET", "api/web/market/awardsharegold", ex -> addGold(ex, 5));
        d.add("GET", "api/werewolf/task/list", this::taskList);
        d.add("POST", "api/werewolf/task/update", this::taskUpdate);
        d.add("POST", "api/werewolf/task/award", this::taskAward);
    }

    private static JsonArray games(Exchange ex) {
        JsonObject game = new JsonObject();
        game.addProperty("game_id", "1");
        game.addProperty("name", GAME_NAME);
        game.addProperty("game_version", "1");
        game.addProperty("resource_url", ex.state.serverUrl + "/download/game1.zip");
        game.addProperty("player_min", 6);
        game.addProperty("room_type", 1);
        game.addProperty("support_app_version", "2.4.0");
        game.addProperty("intro", ex.state.serverUrl + "/web/werewolf/intro?game_id=1");
        game.addProperty("online_players", online(ex.state, "1"));
        JsonArray list = new JsonArray();
        list.add(game);
        return list;
    }

    private Object gameList(Exchange ex) {
        JsonArray games = games(ex);
        JsonObject ranked = new JsonObject();
        ranked.addProperty("game_id", "4");
        ranked.addProperty("name", "排位赛");
        ranked.addProperty("game_version", "1");
        ranked.addProperty("level_min", 10);
        ranked.addProperty("player_min", 12);
        ranked.addProperty("room_type", 1);
        ranked.addProperty("support_app_version", "2.4.0");
        ranked.addProperty("intro", ex.state.serverUrl + "/web/werewolf/intro?game_id=4");
        ranked.addProperty("online_players", online(ex.state, "4"));
        games.add(ranked);
        return Exchange.ok("game_list", gameList(games), "hidden_game_list", gameList(new JsonArray()));
    }

    /** Everyone in the rooms of the game, players and visitors. */
    private static int online(ServerState state, String gameId) {
        int online = 0;
        for (JsonObject room : state.rooms.values()) {
            if (room.get("game_id").getAsString().equals(gameId)) {
                online += intOf(room, "online_total");
            }
        }
        return online;
    }

    private static JsonObject gameList(JsonArray games) {
        JsonObject list = new JsonObject();
        list.addProperty("totalcount", games.size());
        list.add("list", games);
        return list;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : 0;
    }

    /** RankingListResult: users by key, highest first; top is the caller's place (0 when unranked). */
    private Object ranking(Exchange ex, final String key) {
        List<JsonObject> users = new ArrayList<>(ex.state.users.values());
        Collections.sort(users, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return intOf(b, key) - intOf(a, key);
            }
        });
        if (key.equals("receive_flowers") && ex.longParam("type", 0) == 2) {
            JsonObject days = new JsonObject();
            if (!users.isEmpty() && intOf(users.get(0), key) > 0) {
                days.add(new SimpleDateFormat("yyyyMMdd").format(new Date()), users.get(0));
            }
            return Exchange.ok("top", users.indexOf(ex.state.user(ex.jid)) + 1, "list", days);
        }
        JsonArray list = new JsonArray();
        int offset = (int) ex.longParam("offset", 0);
        for (int i = offset; i < users.size() && i < offset + ex.longParam("limit", 20); i++) {
            list.add(users.get(i));
        }
        return Exchange.ok("top", users.indexOf(ex.state.user(ex.jid)) + 1, "list", list);
    }

    private Object stat(Exchange ex) {
        JsonObject user = ex.state.user(ex.param("jid"));
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        JsonObject data = user.has("game_data") ? user.getAsJsonObject("game_data") : new JsonObject();
        data.addProperty("jid", ex.param("jid"));
        return Exchange.ok("game_data", data);
    }

    private static JsonObject gift(int index) {
        JsonObject gift = new JsonObject();
        gift.addProperty("gift_id", GIFTS[index][0]);
        gift.addProperty("type", 1);
        gift.addProperty("gold_num", GIFTS[index][1]);
        gift.addProperty("charm", GIFTS[index][2]);
        gift.addProperty("name", GIFT_NAMES[index]);
        gift.addProperty("show_order", index);
        return gift;
    }

    private Object giftList(Exchange ex) {
        JsonArray free = new JsonArray();
        free.add(gift(0));
        JsonArray gifts = new JsonArray();
        for (int i = 1; i < GIFTS.length; i++) {
            gifts.add(gift(i));
        }
        JsonObject answer = Exchange.ok();
        answer.add("free_gift_list", free);
        answer.add("gift_list", gifts);
        return answer;
    }

    /**
     * Takes gift price x count from the sender's gold (40322 when short) and adds the charm to the receiver; answers
     * the sender's account, which the app's gift dialog takes its new balances from.
     */
    private Object give(Exchange ex) {
        JsonObject from = ex.state.user(ex.jid);
        JsonObject to = ex.state.user(ex.param("to_jid"));
        int index = (int) ex.longParam("gift_id", 0) - 1;
        if (from == null || to == null || index < 0 || index >= GIFTS.length) {
            return Exchange.error(40001, "bad gift");
        }
        int count = (int) ex.longParam("count", ex.longParam("number", 1));
        int spend = GIFTS[index][1] * count;
        if (intOf(from, "gold_num") < spend) {
            return Exchange.error(40322, "not enough gold");
        }
        from.addProperty("gold_num", intOf(from, "gold_num") - spend);
        from.addProperty("send_flowers", intOf(from, "send_flowers") + count);
        to.addProperty("receive_flowers", intOf(to, "receive_flowers") + GIFTS[index][2] * count);
        JsonObject entry = gift(index);
        entry.addProperty("from_jid", ex.jid);
        entry.add("nickname", from.get("nickname"));
        entry.addProperty("jid", ex.param("to_jid"));
        entry.addProperty("count", count);
        entry.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray flow = ex.state.giftFlows.get(ex.param("to_jid"));
        if (flow == null) {
            flow = new JsonArray();
            ex.state.giftFlows.put(ex.param("to_jid"), flow);
        }
        flow.add(entry);
        return Exchange.ok("count", count, "spend", spend, "increase_charm", GIFTS[index][2] * count,
                "userinfo", from, "flowers", index == 0 ? count : 0, "system_msg", new JsonArray());
    }

    private Object flow(Exchange ex) {
        JsonArray flow = ex.state.giftFlows.get(ex.param("jid"));
        return Exchange.ok("flow_list", flow == null ? new JsonArray() : flow);
    }

    private Object beloved(Exchange ex) {
        return Exchange.ok("beloved_list", lovers(ex.state, ex.param("jid")));
    }

    /** Senders of gifts to jid, most charm given first, with the charm each gave and their gifts. */
    static JsonArray lovers(ServerState state, String jid) {
        Map<String, JsonObject> bySender = new HashMap<>();
        List<JsonObject> lovers = new ArrayList<>();
        JsonArray flow = state.giftFlows.get(jid);
        for (JsonElement element : flow == null ? new JsonArray() : flow) {
            JsonObject gift = element.getAsJsonObject();
            String sender = gift.get("from_jid").getAsString();
            JsonObject lover = bySender.get(sender);
            if (lover == null) {
                lover = new JsonObject();
                lover.addProperty("jid", sender);
                lover.add("nickname", state.user(sender).get("nickname"));
                lover.add("avatar", state.user(sender).get("avatar"));
                lover.addProperty("total_charm", 0);
                lover.add("gift_stat", new JsonArray());
                bySender.put(sender, lover);
                lovers.add(lover);
            }
            lover.addProperty("total_charm", intOf(lover, "total_charm") + intOf(gift, "charm") * intOf(gift, "count"));
            lover.getAsJsonArray("gift_stat").add(gift);
        }
        Collections.sort(lovers, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return intOf(b, "total_charm") - intOf(a, "total_charm");
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject lover : lovers) {
            list.add(lover);
        }
        return list;
    }

    /** The gifts jid received, one entry per kind with the count summed. */
    static JsonArray giftTotals(ServerState state, String jid) {
        Map<Integer, JsonObject> byGift = new HashMap<>();
        JsonArray list = new JsonArray();
        JsonArray flow = state.giftFlows.get(jid);
        for (JsonElement element : flow == null ? new JsonArray() : flow) {
            JsonObject gift = element.getAsJsonObject();
            JsonObject total = byGift.get(intOf(gift, "gift_id"));
            if (total == null) {
                total = gift(intOf(gift, "gift_id") - 1);
                total.addProperty("count", 0);
                byGift.put(intOf(gift, "gift_id"), total);
                list.add(total);
            }
            total.addProperty("count", intOf(total, "count") + intOf(gift, "count"));
        }
        return list;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** LoginAwardResult.data: bit i of state marks day i+1 of the round starting at sign_time as claimed. */
    private JsonObject signInInfo(Exchange ex) {
        if (!signInStart.containsKey(ex.jid)) {
            signInStart.put(ex.jid, today());
        }
        int state = 0;
        for (int day : ServerState.setOf(ex.state.signIns, ex.jid)) {
            state |= 1 << (day - 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("jid", ex.jid);
        data.addProperty("today", today());
        data.addProperty("state", state);
        data.addProperty("daily_gold_num", 10);
        data.addProperty("final_gold_num", 50);
        data.addProperty("sign_time", signInStart.get(ex.jid));
        return data;
    }

    private Object signInData(Exchange ex) {
        return Exchange.ok("data", signInInfo(ex));
    }

    private Object signInAward(Exchange ex) {
        int day = (int) ex.longParam("day", 0);
        if (day < 1 || day > 7 || !ServerState.setOf(ex.state.signIns, ex.jid).add(day)) {
            return Exchange.error(40311, "already claimed");
        }
        return addGold(ex, day == 7 ? 50 : 10);
    }

    private static Object addGold(Exchange ex, int gold) {
        JsonObject user = ex.state.user(ex.jid);
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        user.addProperty("gold_num", intOf(user, "gold_num") + gold);
        return Exchange.ok("award_gold_num", gold);
    }

    /** Today's tasks: share a game (1), log in (2, done once the list is asked for), top up (3, done only by a payment). */
    private Object taskList(Exchange ex) {
        if (!taskResults.containsKey(ex.jid + "/2")) {
            taskResults.put(ex.jid + "/2", 1);
        }
        JsonArray list = new JsonArray();
        for (int sn = 1; sn <= TASK_NAMES.length; sn++) {
            JsonObject task = new JsonObject();
            task.addProperty("task_id", sn);
            task.addProperty("task_sn", sn);
            task.addProperty("name", TASK_NAMES[sn - 1]);
            task.addProperty("award_type", sn == 3 ? 1 : 0);
            task.addProperty("award_num", TASK_AWARDS[sn - 1]);
            task.addProperty("target", 1);
            Integer result = taskResults.get(ex.jid + "/" + sn);
            task.addProperty("progress", result == null ? 0 : 1);
            task.addProperty("result", result == null ? 0 : result);
            task.addProperty("is_share", sn == 1 ? 1 : 0);
            task.addProperty("is_pay", sn == 3 ? 1 : 0);
            task.addProperty("task_date", today());
            task.addProperty("jid", ex.jid);
            list.add(task);
        }
        return Exchange.ok("task_list", list);
    }

    private Object taskUpdate(Exchange ex) {
        String key = ex.jid + "/" + ex.param("task_sn");
        if (ex.longParam("is_share", 0) == 1 && !taskResults.containsKey(key)) {
            taskResults.put(key, 1);
        }
        return Exchange.ok();
    }

    private Object taskAward(Exchange ex) {
        String key = ex.jid + "/" + ex.param("task_sn");
        Integer result = taskResults.get(key);
        if (result == null || result != 1) {
            return Exchange.error(40311, "not claimable");
        }
        taskResults.put(key, 2);
        int sn = (int) ex.longParam("task_sn", 0);
        if (sn == 3) {
            JsonObject user = ex.state.user(ex.jid);
            user.addProperty("diamond_num", intOf(user, "diamond_num") + TASK_AWARDS[sn - 1]);
            return Exchange.ok();
        }
        return addGold(ex, TASK_AWARDS[sn - 1]);
    }

    /**
     * Puts a played round first in the player's history (game_data.history_data, as AchievementActivity reads it) and
     * works the play count, win rate and per-role rates out of the whole history again; an MVP counts in honor 1.
     */
    static void record(ServerState state, JsonObject round, JsonObject result) {
        JsonObject user = state.user(result.get("jid").getAsString());
        if (user == null) {
            return;
        }
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"ctime", "game_id", "game_sn", "name"}) {
            entry.add(key, round.get(key));
        }
        entry.add("result", result.get("result"));
        entry.add("role", result.get("role"));
        JsonArray honor = new JsonArray();
        if (intOf(result, "mvp") == 1) {
            honor.add(1);
            JsonObject counts = user.has("honor_counts") ? user.getAsJsonObject("honor_counts") : new JsonObject();
            counts.addProperty("1", intOf(counts, "1") + 1);
            user.add("honor_counts", counts);
        }
        entry.add("honor", honor);
        JsonObject data = user.has("game_data") ? user.getAsJsonObject("game_data") : new JsonObject();
        JsonArray history = new JsonArray();
        history.add(entry);
        if (data.has("history_data")) {
            history.addAll(data.getAsJsonArray("history_data"));
        }
        int wins = 0;
        Map<Integer, int[]> byRole = new TreeMap<>();
        for (JsonElement element : history) {
            JsonObject game = element.getAsJsonObject();
            int[] role = byRole.get(intOf(game, "role"));
            if (role == null) {
                role = new int[2];
                byRole.put(intOf(game, "role"), role);
            }
            role[0]++;
            if (intOf(game, "result") == 1) {
                role[1]++;
                wins++;
            }
        }
        JsonArray roles = new JsonArray();
        for (Map.Entry<Integer, int[]> role : byRole.entrySet()) {
            JsonObject roleData = new JsonObject();
            roleData.addProperty("role", role.getKey());
            roleData.addProperty("play_count", role.getValue()[0]);
            roleData.addProperty("win_rate", role.getValue()[1] * 100 / role.getValue()[0]);
            roles.add(roleData);
        }
        data.addProperty("play_count", history.size());
        data.addProperty("win_rate", wins * 100 / history.size());
        data.add("role_data", roles);
        data.add("history_data", history);
        user.add("game_data", data);
        user.addProperty("play_count", history.size());
        user.addProperty("win_rate", wins * 100 / history.size());
    }

    /** The honor catalogue; a user's counts are kept under honor_counts {id: count} in the profile. */
    private Object honorList(Exchange ex) {
        JsonObject user = ex.state.user(ex.param("jid"));
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        JsonObject counts = user.has("honor_counts") ? user.getAsJsonObject("honor_counts") : new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = 0; i < HONOR_NAMES.length; i++) {
            JsonObject honor = new JsonObject();
            honor.addProperty("hornor_id", i + 1);
            honor.addProperty("name", HONOR_NAMES[i]);
            honor.addProperty("description", HONOR_DESCRIPTIONS[i]);
            honor.addProperty("icon", ex.state.serverUrl + "/file/honor/" + (i + 1) + ".png");
            honor.addProperty("icon_gray", ex.state.serverUrl + "/file/honor/" + (i + 1) + "_gray.png");
            honor.addProperty("count", intOf(counts, String.valueOf(i + 1)));
            list.add(honor);
        }
        return Exchange.ok("honor_list", list);
    }
}
