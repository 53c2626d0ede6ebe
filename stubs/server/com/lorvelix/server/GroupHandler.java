// Stand-in for the game's server: chat groups, their members and each member's own settings in a group.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * name and cover are the group's; any other key updated (nickname, receive_notify) is the caller's own in
 * that group. The creator (the group's jid) holds admin_priv 3 (invite and kick).
 */
public class GroupHandler {
    void register(Dispatcher d) {
        d.add("POST", "api/members/group/add", this::add);
        d.add("POST", "api/members/group/update", this::update);
        d.add("GET", "api/members/group/list", this::list);
        d.add("GET", "api/members/group/info", this::info);
        d.add("GET", "api/members/group/memberlist", this::members);
        d.add("POST", "api/members/group/memberadd", this::addMembers);
        d.add("POST", "api/members/group/memberdelete", this::deleteMembers);
        d.add("POST", "api/members/group/memberquit", this::quit);
        d.add("GET", "api/members/group/candidatelist", this::candidates);
        d.add("POST", "api/members/group/setpriv", this::setPriv);
    }

    private Object add(Exchange ex) {
        if (ex.state.user(ex.jid) == null) {
            return Exchange.error(40402, "no such user");
        }
        long id = ex.state.nextId();
        JsonObject group = new JsonObject();
        group.addProperty("group_id", id);
        group.addProperty("jid", ex.jid);
        group.addProperty("name", ex.param("name"));
        group.addProperty("cover", ex.param("cover"));
        group.addProperty("max_member_count", 50);
        ex.state.groups.put(id, group);
        Map<String, JsonObject> members = new LinkedHashMap<>();
        ex.state.groupMembers.put(id, members);
        members.put(ex.jid, member(3));
        JsonElement jids = ex.body().getAsJsonObject().get("jids");
        if (jids != null && jids.isJsonArray()) {
            for (JsonElement jid : jids.getAsJsonArray()) {
                if (ex.state.user(jid.getAsString()) != null && !members.containsKey(jid.getAsString())) {
                    members.put(jid.getAsString(), member(0));
                }
            }
        }
        return Exchange.ok("info", groupSeenBy(ex.state, id, ex.jid), "member_list", memberList(ex.state, id));
    }

    private static JsonObject member(int adminPriv) {
        JsonObject member = new JsonObject();
        member.addProperty("admin_priv", adminPriv);
        member.addProperty("receive_notify", 1);
        return member;
    }

    /** The group with its member count and the viewer's own settings in it. */
    private static JsonObject groupSeenBy(ServerState state, long id, String viewer) {
        JsonObject group = state.groups.get(id).deepCopy();
        Map<String, JsonObject> members = state.groupMembers.get(id);
        group.addProperty("member_count", members.size());
        JsonObject own = members.get(viewer);
        if (own != null) {
            group.add("receive_notify", own.get("receive_notify"));
            group.add("nickname", own.get("nickname"));
        }
        return group;
    }

    private static JsonArray memberList(ServerState state, long id) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : state.groupMembers.get(id).entrySet()) {
            JsonObject member = state.user(entry.getKey()).deepCopy();
            member.addProperty("group_id", id);
            member.add("admin_priv", entry.getValue().get("admin_priv"));
            member.add("alias", entry.getValue().get("nickname"));
            list.add(member);
        }
        return list;
    }

    /** The group's members when the caller is one of them, else null. */
    private static Map<String, JsonObject> membersOf(Exchange ex) {
        Map<String, JsonObject> members = ex.state.groupMembers.get(ex.longParam("group_id", 0));
        return members != null && members.containsKey(ex.jid) ? members : null;
    }

    private Object update(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        if (members == null) {
            return Exchange.error(40401, "no such group");
        }
        JsonObject group = ex.state.groups.get(ex.longParam("group_id", 0));
        for (Map.Entry<String, JsonElement> field : ex.body().getAsJsonObject().entrySet()) {
            String key = field.getKey();
            if (key.equals("name") || key.equals("cover")) {
                group.add(key, field.getValue());
            } else if (!key.equals("group_id")) {
                members.get(ex.jid).add(key, field.getValue());
            }
        }
        return Exchange.ok();
    }

    private Object list(Exchange ex) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Map<String, JsonObject>> entry : ex.state.groupMembers.entrySet()) {
            if (entry.getValue().containsKey(ex.jid)) {
                list.add(groupSeenBy(ex.state, entry.getKey(), ex.jid));
            }
        }
        return Exchange.ok("list", list);
    }

    private Object info(Exchange ex) {
        long id = ex.longParam("group_id", 0);
        if (!ex.state.groups.containsKey(id)) {
            return Exchange.error(40401, "no such group");
        }
        return Exchange.ok("info", groupSeenBy(ex.state, id, ex.jid));
    }

    private Object members(Exchange ex) {
        long id = ex.longParam("group_id", 0);
        if (!ex.state.groups.containsKey(id)) {
            return Exchange.error(40401, "no such group");
        }
        return Exchange.ok("list", memberList(ex.state, id));
    }

    private Object addMembers(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        if (members == null) {
            return Exchange.error(40401, "no such group");
        }
        int max = ex.state.groups.get(ex.longParam("group_id", 0)).get("max_member_count").getAsInt();
        JsonArray added = new JsonArray();
        JsonObject answer = Exchange.ok();
        for (String jid : memberJids(ex)) {
            if (members.size() >= max) {
                answer = Exchange.error(40312, "group full");
                break;
            }
            if (ex.state.user(jid) != null && !members.containsKey(jid)) {
                members.put(jid, member(0));
                added.add(named(ex.state, jid));
            }
        }
        tellMembers(ex, 20006, added);
        return answer;
    }

    private static JsonObject named(ServerState state, String jid) {
        JsonObject user = new JsonObject();
        user.addProperty("jid", jid);
        user.add("nickname", state.user(jid).get("nickname"));
        return user;
    }

    /**
     * The chat server's message of a member change to the group's members: 20006 invited and 20007 removed
     * ({inviter: the caller, members}), 20008 quit (the user), as ChatAdapter.formatSysMsg reads them.
     */
    private static void tellMembers(Exchange ex, int type, JsonElement changed) {
        if (ex.state.im == null || changed.isJsonArray() && changed.getAsJsonArray().size() == 0) {
            return;
        }
        JsonElement body = changed;
        if (type != 20008) {
            body = new JsonObject();
            body.getAsJsonObject().add("inviter", named(ex.state, ex.jid));
            body.getAsJsonObject().add("members", changed);
        }
        long gid = ex.longParam("group_id", 0);
        ex.state.im.postToGroup(String.valueOf(gid), type, body.toString(), ex.state.groupMembers.get(gid).keySet());
    }

    private Object deleteMembers(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        if (members == null) {
            return Exchange.error(40401, "no such group");
        }
        if ((members.get(ex.jid).get("admin_priv").getAsInt() & 2) == 0) {
            return Exchange.error(40302, "no permission");
        }
        JsonArray removed = new JsonArray();
        for (String jid : memberJids(ex)) {
            if (members.remove(jid) != null) {
                removed.add(named(ex.state, jid));
            }
        }
        tellMembers(ex, 20007, removed);
        return Exchange.ok();
    }

    private Object quit(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        if (members == null) {
            return Exchange.error(40401, "no such group");
        }
        members.remove(ex.jid);
        tellMembers(ex, 20008, named(ex.state, ex.jid));
        return Exchange.ok();
    }

    private Object candidates(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        if (members == null) {
            return Exchange.error(40401, "no such group");
        }
        JsonArray list = new JsonArray();
        for (String jid : ServerState.setOf(ex.state.friends, ex.jid)) {
            if (!members.containsKey(jid)) {
                list.add(ex.state.user(jid));
            }
        }
        return Exchange.ok("list", list);
    }

    private Object setPriv(Exchange ex) {
        Map<String, JsonObject> members = membersOf(ex);
        JsonObject target = members == null ? null : members.get(ex.param("jid"));
        if (target == null) {
            return Exchange.error(40401, "no such member");
        }
        target.addProperty("admin_priv", ex.longParam("admin_priv", 0));
        return Exchange.ok();
    }

    private static String[] memberJids(Exchange ex) {
        JsonElement list = ex.body().getAsJsonObject().get("member_list");
        if (list == null || !list.isJsonArray()) {
            return new String[0];
        }
        String[] jids = new String[list.getAsJsonArray().size()];
        for (int i = 0; i < jids.length; i++) {
            jids[i] = list.getAsJsonArray().get(i).getAsString();
        }
        return jids;
    }
}
