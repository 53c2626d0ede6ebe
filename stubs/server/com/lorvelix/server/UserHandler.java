// Stand-in for the game's server: profiles, settings, app info, feedback, reports, companies, buildings, moments.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Profile updates are stored key by key as sent, so a saved field comes back in every later profile.
 */
public class UserHandler {
    private static final int INVITE_REWARD = 10;
    private static final int INVITE_REWARD_MAX = 100;

    void register(Dispatcher d) {
        d.add("GET", "api/members/user/detail/{jid}", this::detail);
        d.add("POST", "api/members/user/infos", this::infos);
        d.add("POST", "api/members/user/update", this::update);
        d.add("GET", "api/members/user/search", this::search);
        d.add("POST", "api/members/user/bindcompany", this::bindCompany);
        d.add("GET", "api/members/setting/info", this::setting);
        d.add("GET", "api/members/app/h5module", this::modules);
        d.add("GET", "api/members/app/version", this::version);
        d.add("GET", "api/web/invite/list", this::inviteList);
        d.add("POST", "api/web/share/callback", this::shareCallback);
        d.add("POST", "api/members/feedback/advise", this::feedback);
        d.add("POST", "api/members/report/add", this::report);
        d.add("POST", "api/members/company/agree", this::agreeCompany);
        d.add("GET", "api/members/company/search", ex -> list(ex.state.companies, "company_name", ex.param("query")));
        d.add("GET", "api/members/company/near", ex -> list(ex.state.companies, "company_name", null));
        d.add("POST", "api/members/company/add", ex -> add(ex, ex.state.companies, "company", null));
        d.add("GET", "api/members/build/search", ex -> list(ex.state.buildings, "build_name", ex.param("query")));
        d.add("GET", "api/members/build/near", this::buildingsOfCompany);
        d.add("POST", "api/members/build/add", ex -> add(ex, ex.state.buildings, "build", "company_id"));
        d.add("PUT", "api/members/moment/publish", this::publishMoment);
        d.add("GET", "api/members/friends/momentlist", this::momentList);
    }

    private Object detail(Exchange ex) {
        JsonObject user = ex.state.userSeenBy(ex.param("jid"), ex.jid);
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        JsonObject login = new JsonObject();
        login.addProperty("jid", ex.param("jid"));
        JsonElement gameData = user.get("game_data");
        return Exchange.ok("login", login, "account_info", user, "game_data", gameData,
                "gift_data", GameDataHandler.giftTotals(ex.state, ex.param("jid")),
                "love_data", GameDataHandler.lovers(ex.state, ex.param("jid")));
    }

    private Object infos(Exchange ex) {
        JsonObject infos = new JsonObject();
        if (ex.body().isJsonArray()) {
            for (JsonElement jid : ex.body().getAsJsonArray()) {
                JsonObject user = ex.state.userSeenBy(jid.getAsString(), ex.jid);
                if (user != null) {
                    infos.add(jid.getAsString(), user);
                }
            }
        }
        return Exchange.ok("infos", infos);
    }

    private Object update(Exchange ex) {
        JsonObject user = ex.state.user(ex.jid);
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        for (Map.Entry<String, JsonElement> field : ex.body().getAsJsonObject().entrySet()) {
            if (!field.getKey().equals("jid")) {
                user.add(field.getKey(), field.getValue());
            }
        }
        return Exchange.ok();
    }

    private Object search(Exchange ex) {
        String query = ex.param("query") == null ? "" : ex.param("query");
        JsonArray infos = new JsonArray();
        JsonArray jids = new JsonArray();
        for (JsonObject user : ex.state.users.values()) {
            String jid = user.get("jid").getAsString();
            String nickname = user.has("nickname") ? user.get("nickname").getAsString() : "";
            if (!query.isEmpty() && (jid.equals(query) || nickname.contains(query))) {
                infos.add(ex.state.userSeenBy(jid, ex.jid));
                jids.add(jid);
            }
        }
        return Exchange.ok("count", infos.size(), "jids", jids, "infos", infos);
    }

    private Object bindCompany(Exchange ex) {
        JsonObject user = ex.state.user(ex.jid);
        JsonObject company = ex.state.companies.get(ex.longParam("company_id", 0));
        JsonObject building = ex.state.buildings.get(ex.longParam("build_id", 0));
        if (user == null || company == null || building == null) {
            return Exchange.error(40401, "not found");
        }
        user.add("company_id", company.get("company_id"));
        user.add("company_name", company.get("company_name"));
        user.add("build_id", building.get("build_id"));
        user.add("build_name", building.get("build_name"));
        company.addProperty("register_user_num", company.get("register_user_num").getAsInt() + 1);
        JsonObject login = new JsonObject();
        login.addProperty("jid", ex.jid);
        return Exchange.ok("login", login, "account_info", user);
    }

    private Object setting(Exchange ex) {
        JsonObject setting = new JsonObject();
        // the caller's own invite link: a sign-up through it counts as the caller's invitee
        setting.addProperty("index_invite_url", ex.state.serverUrl + "/web/happy/app/invite?inviter=" + ex.jid);
        setting.addProperty("setting_invite_url", ex.state.serverUrl + "/web/happy/app/invite?inviter=" + ex.jid);
        setting.addProperty("activity_diamond_switch", 0);
        return Exchange.ok("setting", setting);
    }

    private Object modules(Exchange ex) {
        JsonObject closed = new JsonObject();
        closed.addProperty("is_open", 0);
        closed.addProperty("url", "");
        JsonObject list = new JsonObject();
        list.add("borrow_bean", closed);
        list.add("account_flow", closed);
        return Exchange.ok("module_list", list);
    }

    private Object version(Exchange ex) {
        JsonObject info = new JsonObject();
        info.addProperty("app_ver", ex.state.appVersion);
        info.addProperty("des", "");
        info.addProperty("download_url", ex.state.serverUrl + "/download/app.apk");
        info.addProperty("is_force_update", 0);
        return Exchange.ok("version_info", info);
    }

    private Object inviteList(Exchange ex) {
        JsonArray users = new JsonArray();
        for (String jid : ServerState.setOf(ex.state.invitees, ex.jid)) {
            users.add(ex.state.user(jid));
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("invite_user_num", users.size());
        detail.addProperty("total_award_money", Math.min(users.size() * INVITE_REWARD, INVITE_REWARD_MAX));
        JsonObject reward = new JsonObject();
        reward.addProperty("reward", INVITE_REWARD);
        reward.addProperty("reward_max", INVITE_REWARD_MAX);
        return Exchange.ok("my_award_detail", detail, "invite_user_list", users, "rewardinfo", reward,
                "account_info", ex.state.user(ex.jid));
    }

    /** A reported share earns 5 gold. */
    private Object shareCallback(Exchange ex) {
        JsonObject user = ex.state.user(ex.jid);
        if (user == null) {
            return Exchange.error(40402, "no such user");
        }
        user.addProperty("gold_num", user.get("gold_num").getAsInt() + 5);
        return Exchange.ok("award_gold_num", 5);
    }

    private Object feedback(Exchange ex) {
        JsonObject entry = ex.body().getAsJsonObject().deepCopy();
        entry.addProperty("from", ex.jid);
        ex.state.feedback.add(entry);
        return Exchange.ok();
    }

    /** state 1 accepts a company's invitation: the user joins it. */
    private Object agreeCompany(Exchange ex) {
        JsonObject user = ex.state.user(ex.jid);
        JsonObject company = ex.state.companies.get(ex.longParam("company_id", 0));
        if (user == null || company == null) {
            return Exchange.error(40401, "not found");
        }
        if (ex.longParam("state", 0) == 1) {
            user.add("company_id", company.get("company_id"));
            user.add("company_name", company.get("company_name"));
        }
        return Exchange.ok();
    }

    private Object report(Exchange ex) {
        JsonObject entry = ex.body().getAsJsonObject().deepCopy();
        entry.addProperty("from", ex.jid);
        ex.state.reports.add(entry);
        return Exchange.ok();
    }

    private static Object list(Map<Long, JsonObject> items, String nameKey, String query) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            if (query == null || item.get(nameKey).getAsString().contains(query)) {
                list.add(item);
            }
        }
        return Exchange.ok("list", list);
    }

    private Object buildingsOfCompany(Exchange ex) {
        JsonArray list = new JsonArray();
        for (JsonObject building : ex.state.buildings.values()) {
            if (building.get("company_id").getAsLong() == ex.longParam("company_id", 0)) {
                list.add(building);
            }
        }
        return Exchange.ok("list", list);
    }

    /** Finds a company/building by name (within parentKey's value when given), or adds it. */
    private static Object add(Exchange ex, Map<Long, JsonObject> items, String kind, String parentKey) {
        String name = ex.param(kind + "_name");
        if (name == null || name.isEmpty()) {
            return Exchange.error(40001, "name missing");
        }
        for (JsonObject item : items.values()) {
            if (item.get(kind + "_name").getAsString().equals(name)
                    && (parentKey == null || item.get(parentKey).getAsString().equals(ex.param(parentKey)))) {
                return Exchange.ok(kind + "_info", item);
            }
        }
        JsonObject item = new JsonObject();
        long id = ex.state.nextId();
        item.addProperty(kind + "_id", id);
        item.addProperty(kind + "_name", name);
        if (parentKey != null) {
            item.addProperty(parentKey, ex.longParam(parentKey, 0));
        } else {
            item.addProperty("register_user_num", 0);
        }
        items.put(id, item);
        return Exchange.ok(kind + "_info", item);
    }

    private Object publishMoment(Exchange ex) {
        if (ex.state.user(ex.jid) == null) {
            return Exchange.error(40402, "no such user");
        }
        JsonObject moment = new JsonObject();
        moment.addProperty("moment_id", String.valueOf(ex.state.nextId()));
        moment.addProperty("jid", ex.jid);
        moment.addProperty("res", ex.param("res"));
        ex.state.moments.add(moment);
        return Exchange.ok("moment", moment);
    }

    /** Moments of the caller and their friends, newest first. */
    private Object momentList(Exchange ex) {
        JsonArray list = new JsonArray();
        for (int i = ex.state.moments.size() - 1; i >= 0; i--) {
            JsonObject moment = ex.state.moments.get(i);
            String author = moment.get("jid").getAsString();
            if (author.equals(ex.jid) || ServerState.setOf(ex.state.friends, ex.jid).contains(author)) {
                JsonObject copy = moment.deepCopy();
                copy.add("userInfo", ex.state.user(author));
                list.add(copy);
            }
        }
        return Exchange.ok("list", list);
    }
}
