// Stand-in for the game's server: friends, friend requests, per-friend settings and the blacklist.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A friend request waits until the other user approves it (or asks back); deleting unfriends both ways.
 */
public class FriendHandler {
    /** owner jid + "/" + friend jid -> the owner's settings for that friend (alias, receive notify) */
    private final Map<String, JsonObject> friendSettings = new HashMap<>();

    void register(Dispatcher d) {
        d.add("GET", "api/members/friends/list", this::list);
        d.add("POST", "api/members/friends/add", this::add);
        d.add("POST", "api/members/friends/approve", this::approve);
        d.add("POST", "api/members/friends/delete", this::delete);
        d.add("POST", "api/members/friends/update", this::update);
        d.add("POST", "api/members/blacklist/add", ex -> blacklist(ex, true));
        d.add("POST", "api/members/blacklist/cancel", ex -> blacklist(ex, false));
        d.add("GET", "api/members/blacklist/list", this::blacklistList);
    }

    /** FriendListResult: friends [{jid, nickname (alias), user_info, receive_nofity}], friend_jids, friend_count. */
    private Object list(Exchange ex) {
        String owner = ex.param("jid") != null ? ex.param("jid") : ex.jid;
        List<String> all = new ArrayList<>(ServerState.setOf(ex.state.friends, owner));
        int offset = (int) ex.longParam("offset", 0);
        int limit = (int) ex.longParam("limit", all.size());
        JsonArray friends = new JsonArray();
        JsonArray jids = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            String jid = all.get(i);
            JsonObject setting = settings(owner, jid);
            JsonObject friend = new JsonObject();
            friend.addProperty("jid", jid);
            friend.addProperty("fjid", jid);
            friend.add("nickname", setting.get("nickname"));
            friend.addProperty("receive_nofity", setting.has("recevie_notify") ? setting.get("recevie_notify").getAsInt() : 1);
            friend.add("user_info", ex.state.userSeenBy(jid, owner));
            friends.add(friend);
            jids.add(jid);
        }
        return Exchange.ok("friends", friends, "friend_jids", jids, "friend_count", all.size());
    }

    private JsonObject settings(String owner, String friend) {
        JsonObject setting = friendSettings.get(owner + "/" + friend);
        if (setting == null) {
            setting = new JsonObject();
            friendSettings.put(owner + "/" + friend, setting);
        }
        return setting;
    }

    private Object add(Exchange ex) {
        String target = ex.param("jid");
        if (ex.state.user(target) == null || ex.state.user(ex.jid) == null) {
            return Exchange.error(40402, "no such user");
        }
        if (ServerState.setOf(ex.state.blacklists, target).contains(ex.jid)) {
            return Exchange.error(40302, "blocked");
        }
        if (ServerState.setOf(ex.state.friendRequests, ex.jid).remove(target)) {
            befriend(ex.state, ex.jid, target);
        } else {
            ServerState.setOf(ex.state.friendRequests, target).add(ex.jid);
        }
        return Exchange.ok();
    }

    private Object approve(Exchange ex) {
        String requester = ex.param("jid");
        if (!ServerState.setOf(ex.state.friendRequests, ex.jid).remove(requester)) {
            return Exchange.error(40401, "no such request");
        }
        befriend(ex.state, ex.jid, requester);
        return Exchange.ok();
    }

    private static void befriend(ServerState state, String a, String b) {
        ServerState.setOf(state.friends, a).add(b);
        ServerState.setOf(state.friends, b).add(a);
    }

    private Object delete(Exchange ex) {
        for (String jid : jids(ex)) {
            ServerState.setOf(ex.state.friends, ex.jid).remove(jid);
            ServerState.setOf(ex.state.friends, jid).remove(ex.jid);
        }
        return Exchange.ok();
    }

    private Object update(Exchange ex) {
        String friend = ex.param("jid");
        if (!ServerState.setOf(ex.state.friends, ex.jid).contains(friend)) {
            return Exchange.error(40401, "not a friend");
        }
        JsonObject setting = settings(ex.jid, friend);
        for (Map.Entry<String, JsonElement> field : ex.body().getAsJsonObject().entrySet()) {
            if (!field.getKey().equals("jid")) {
                setting.add(field.getKey(), field.getValue());
            }
        }
        return Exchange.ok();
    }

    private Object blacklist(Exchange ex, boolean add) {
        Set<String> blacklist = ServerState.setOf(ex.state.blacklists, ex.jid);
        for (String jid : jids(ex)) {
            if (add) {
                blacklist.add(jid);
            } else {
                blacklist.remove(jid);
            }
        }
        return Exchange.ok();
    }

    private Object blacklistList(Exchange ex) {
        JsonArray list = new JsonArray();
        for (String jid : ServerState.setOf(ex.state.blacklists, ex.jid)) {
            list.add(ex.state.userSeenBy(jid, ex.jid));
        }
        return Exchange.ok("blacklists", list);
    }

    private static List<String> jids(Exchange ex) {
        List<String> jids = new ArrayList<>();
        JsonElement array = ex.body().getAsJsonObject().get("jids");
        if (array != null && array.isJsonArray()) {
            for (JsonElement jid : array.getAsJsonArray()) {
                jids.add(jid.getAsString());
            }
        }
        return jids;
    }
}
