// Stand-in for the game's server: game rooms (rent, look up, follow, edit, watch lists) and game server hand-out.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rooms are kept in the app's RoomInfo shape. Every room's games run on the one game server address in
 * ServerState (the game socket stand-in).
 */
public class RoomHandler {
    void register(Dispatcher d) {
        d.add("POST", "api/werewolf/room/rent", this::rent);
        d.add("POST", "api/werewolf/room/checkRoom", ex -> serverResult(ex, room(ex, "roomid")));
        d.add("POST", "api/werewolf/room/infos", this::infos);
        d.add("GET", "api/werewolf/room/focuslist", ex -> roomList(ex, new ArrayList<>(ServerState.setOf(ex.state.followedRooms, ex.jid))));
        d.add("GET", "api/werewolf/room/visit", this::visited);
        d.add("GET", "api/werewolf/room/list", this::watchList);
        d.add("GET", "api/werewolf/room/followers", this::followers);
        d.add("POST", "api/werewolf/room/focus", ex -> follow(ex, true));
        d.add("POST", "api/werewolf/room/unfocus", ex -> follow(ex, false));
        d.add("POST", "api/werewolf/room/update", this::update);
        d.add("POST", "api/werewolf/room/kick", this::kick);
        d.add("GET", "api/werewolf/room/kickcost", this::kickCost);
        d.add("GET", "api/werewolf/game/servers", this::servers);
    }

    private static JsonObject room(Exchange ex, String key) {
        return ex.state.rooms.get(ex.longParam(key, 0));
    }

    /** Rents a new room, or (with room_id) starts the caller's room again for game_id. */
    private Object rent(Exchange ex) {
        JsonObject owner = ex.state.user(ex.jid);
        if (owner == null) {
            return Exchange.error(40402, "no such user");
        }
        JsonObject room = room(ex, "room_id");
        if (room == null) {
            long id = ex.state.nextId();
            room = new JsonObject();
            room.addProperty("room_id", id);
            room.add("room_jid", owner.get("jid"));
            room.addProperty("name", ex.param("name") != null ? ex.param("name") : owner.get("nickname").getAsString());
            room.addProperty("type", ex.longParam("type", 0));
            room.addProperty("seat_max", 12);
            room.addProperty("seat_open", 12);
            room.addProperty("game_id", "1");
            room.addProperty("game_name", GameDataHandler.GAME_NAME);
            room.add("userinfo", owner);
            ex.state.rooms.put(id, room);
            owner.addProperty("own_room_id", id);
        } else if (ex.param("game_id") != null) {
            room.addProperty("game_id", ex.param("game_id"));
        }
        // play again sends pwd "": the room keeps its password
        if (ex.param("pwd") != null && !ex.param("pwd").isEmpty()) {
            room.addProperty("pwd", ex.param("pwd"));
            room.addProperty("enter_priv", 1);
        }
        return serverResult(ex, room);
    }

    /** GameServerResult: the game server, the room, whether the caller follows it. Counts a visit. */
    private static Object serverResult(Exchange ex, JsonObject room) {
        if (room == null) {
            return Exchange.error(40401, "no such room");
        }
        long id = room.get("room_id").getAsLong();
        List<Long> visits = ex.state.visitedRooms.get(ex.jid);
        if (visits == null) {
            visits = new ArrayList<>();
            ex.state.visitedRooms.put(ex.jid, visits);
        }
        visits.remove(id);
        visits.add(0, id);
        JsonObject server = new JsonObject();
        server.addProperty("server_id", "1");
        server.addProperty("ip", ex.state.gameServerIp);
        server.addProperty("port", String.valueOf(ex.state.gameServerPort));
        server.addProperty("support_game_id", room.get("game_id").getAsString());
        server.addProperty("online_status", 1);
        return Exchange.ok("game_server", server, "room_info", room,
                "isfocus", ServerState.setOf(ex.state.followedRooms, ex.jid).contains(id) ? 1 : 0,
                "game_name", room.get("game_name"));
    }

    private Object infos(Exchange ex) {
        List<Long> ids = new ArrayList<>();
        if (ex.body().isJsonArray()) {
            for (JsonElement id : ex.body().getAsJsonArray()) {
                ids.add(id.getAsLong());
            }
        }
        return roomList(ex, ids);
    }

    /** Recent rooms come wrapped, each as {"roominfo": room}. */
    private Object visited(Exchange ex) {
        List<Long> visits = ex.state.visitedRooms.get(ex.jid);
        return roomList(ex, visits == null ? new ArrayList<Long>() : visits, true);
    }

    private static Object roomList(Exchange ex, List<Long> ids) {
        return roomList(ex, ids, false);
    }

    /** RoomResponseData: room_list.infos, from offset on. */
    private static Object roomList(Exchange ex, List<Long> ids, boolean wrapped) {
        JsonArray infos = new JsonArray();
        for (int i = (int) ex.longParam("offset", 0); i < ids.size(); i++) {
            JsonObject room = ex.state.rooms.get(ids.get(i));
            if (room != null && wrapped) {
                JsonObject entry = new JsonObject();
                entry.add("roominfo", room);
                infos.add(entry);
            } else if (room != null) {
                infos.add(room);
            }
        }
        JsonObject list = new JsonObject();
        list.add("infos", infos);
        return Exchange.ok("room_list", list);
    }

    /** WatchResult: type 1 the fun rooms, type 2 the ranked ones (room types 4, 6, 8, 10), newest first, with who is in them. */
    private Object watchList(Exchange ex) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject room : ex.state.rooms.values()) {
            long type = room.get("type").getAsLong();
            if (type != 0 && (type >= 4 && type % 2 == 0) == (ex.longParam("type", 1) == 2)) {
                rooms.add(0, room);
            }
        }
        JsonArray list = new JsonArray();
        int offset = (int) ex.longParam("offset", 0);
        for (int i = offset; i < rooms.size() && i < offset + ex.longParam("limit", rooms.size()); i++) {
            JsonObject room = rooms.get(i);
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"room_id", "game_id", "name", "online_total", "seat_max"}) {
                entry.add(key, room.get(key));
            }
            JsonArray users = new JsonArray();
            List<String> members = ex.state.roomMembers.get(room.get("room_id").getAsLong());
            for (String jid : members == null ? new ArrayList<String>() : members) {
                if (ex.state.user(jid) != null) {
                    users.add(ex.state.user(jid));
                }
            }
            entry.add("user_list", users);
            list.add(entry);
        }
        return Exchange.ok("totalcount", rooms.size(), "room_list", list);
    }

    private Object followers(Exchange ex) {
        long id = ex.longParam("roomid", 0);
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, java.util.Set<Long>> entry : ex.state.followedRooms.entrySet()) {
            if (entry.getValue().contains(id) && ex.state.user(entry.getKey()) != null) {
                JsonObject fan = new JsonObject();
                fan.add("userinfo", ex.state.user(entry.getKey()));
                all.add(fan);
            }
        }
        JsonArray fans = new JsonArray();
        int offset = (int) ex.longParam("offset", 0);
        for (int i = offset; i < all.size() && i < offset + ex.longParam("limit", all.size()); i++) {
            fans.add(all.get(i));
        }
        JsonObject roomFans = new JsonObject();
        roomFans.add("fans", fans);
        return Exchange.ok("room_fans", roomFans);
    }

    private Object follow(Exchange ex, boolean follow) {
        JsonObject room = room(ex, "room_id");
        if (room == null) {
            return Exchange.error(40401, "no such room");
        }
        long id = room.get("room_id").getAsLong();
        if (follow) {
            ServerState.setOf(ex.state.followedRooms, ex.jid).add(id);
        } else {
            ServerState.setOf(ex.state.followedRooms, ex.jid).remove(id);
        }
        // the room answer's fans count (RoomCardDialog)
        int followers = 0;
        for (java.util.Set<Long> followed : ex.state.followedRooms.values()) {
            followers += followed.contains(id) ? 1 : 0;
        }
        room.addProperty("follower_count", followers);
        return Exchange.ok();
    }

    private static boolean ownedByCaller(Exchange ex, JsonObject room) {
        return room.getAsJsonObject("userinfo").get("jid").getAsString().equals(ex.jid);
    }

    private Object update(Exchange ex) {
        JsonObject room = room(ex, "room_id");
        if (room == null) {
            return Exchange.error(40401, "no such room");
        }
        if (!ownedByCaller(ex, room)) {
            return Exchange.error(40302, "not the owner");
        }
        for (Map.Entry<String, JsonElement> field : ex.body().getAsJsonObject().entrySet()) {
            if (!field.getKey().equals("room_id")) {
                room.add(field.getKey(), field.getValue());
            }
        }
        return Exchange.ok();
    }

    private Object kick(Exchange ex) {
        JsonObject room = room(ex, "room_id");
        if (room == null) {
            return Exchange.error(40401, "no such room");
        }
        return ownedByCaller(ex, room) ? Exchange.ok("need", 10, "spend", 10) : Exchange.error(40302, "not the owner");
    }

    /** What kicking jid costs: 100 gold up to level 10, 10 more for each level above. */
    private Object kickCost(Exchange ex) {
        JsonObject user = ex.state.user(ex.param("jid"));
        long level = user != null && user.has("level") ? user.get("level").getAsLong() : 0;
        return Exchange.ok("need", level <= 10 ? 100 : 100 + 10 * (level - 10), "spend", 0);
    }

    /** type 2: the server of room_id; type 1: a public room of game_id with a free seat, made if none. */
    private Object servers(Exchange ex) {
        if (ex.longParam("type", 2) == 2) {
            return serverResult(ex, room(ex, "room_id"));
        }
        JsonObject user = ex.state.user(ex.jid);
        if (user != null && user.has("credit") && user.get("credit").getAsInt() < 60) {
            return Exchange.error(40325, "信用分低于60，暂时不能匹配游戏");
        }
        Long until = ex.state.suspendedUntil.get(ex.jid);
        if (until != null && until > System.currentTimeMillis()) {
            JsonObject error = Exchange.error(40324, "由于你拒绝游戏次数过多，需要等待后再次进入匹配");
            error.addProperty("suspend_expire_time", (until - System.currentTimeMillis() + 999) / 1000);
            return error;
        }
        String gameId = ex.param("game_id");
        for (JsonObject room : ex.state.rooms.values()) {
            if (room.get("type").getAsLong() == 0 && !room.has("pwd") && room.get("game_id").getAsString().equals(gameId)) {
                return serverResult(ex, room);
            }
        }
        long id = ex.state.nextId();
        JsonObject room = new JsonObject();
        room.addProperty("room_id", id);
        room.addProperty("room_jid", "r" + id);
        room.addProperty("name", GameDataHandler.GAME_NAME + id);
        room.addProperty("type", 0);
        room.addProperty("seat_max", 12);
        room.addProperty("seat_open", 12);
        room.addProperty("game_id", gameId);
        room.addProperty("game_name", GameDataHandler.GAME_NAME);
        room.add("userinfo", ex.state.user(ex.jid));
        ex.state.rooms.put(id, room);
        return serverResult(ex, room);
    }
}
