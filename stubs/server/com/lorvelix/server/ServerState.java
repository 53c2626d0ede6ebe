// Stand-in for the game's server: everything it holds, in memory, as the app sent it.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Users are kept as JSON in the app's UserInfo shape, rooms in the RoomInfo shape, groups in the Group shape,
 * so whatever the app saves comes back under the same keys. Guarded by the dispatcher's lock.
 */
public class ServerState {
    /** Where the game servers handed out by game/servers listen (a game socket service sets the port). */
    /** This server's own address, for the page links it hands out. */
    public String serverUrl = "http://127.0.0.1";
    public String gameServerIp = "127.0.0.1";
    public int gameServerPort;

    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** mobile -> {jid, password} */
    public final Map<String, String[]> accounts = new HashMap<>();
    /** WeChat openid -> jid, and the issued WeChat tokens: access/refresh token -> openid */
    public final Map<String, String> wechatUsers = new HashMap<>();
    public final Map<String, String> wechatTokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Set<String>> friends = new HashMap<>();
    public final Map<String, Set<String>> friendRequests = new HashMap<>();
    public final Map<String, Set<String>> blacklists = new HashMap<>();
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    /** group id -> member jid -> per-member fields (nickname, admin_priv, receive_notify) */
    public final Map<Long, Map<String, JsonObject>> groupMembers = new LinkedHashMap<>();
    public final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
    public final Map<String, Set<Long>> followedRooms = new HashMap<>();
    public final Map<String, List<Long>> visitedRooms = new HashMap<>();
    public final List<JsonObject> moments = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final Map<Long, JsonObject> companies = new LinkedHashMap<>();
    public final Map<Long, JsonObject> buildings = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileTypes = new HashMap<>();
    /** jid -> gifts received, newest last */
    public final Map<String, JsonArray> giftFlows = new HashMap<>();
    /** jid -> sign-in days claimed, and task serials awarded */
    public final Map<String, Set<Integer>> signIns = new HashMap<>();
    public final Map<String, Set<Long>> awardedTasks = new HashMap<>();
    /** The app version offered to clients: the setting lorvelix.app.version, else the app's own. */
    public String appVersion = System.getProperty("lorvelix.app.version", "2.4.0");
    /** inviter jid -> jids who signed up through the inviter's web invite page (outside the app) */
    public final Map<String, Set<String>> invitees = new HashMap<>();
    /** jid -> suspension end (ms) from matching; a new account gets the setting lorvelix.suspend (seconds) */
    public final Map<String, Long> suspendedUntil = new HashMap<>();
    /** room id -> jids on the room's socket, as the game socket last saw them */
    public final Map<Long, List<String>> roomMembers = new HashMap<>();
    /** game_sn -> a played round: room, game, time and each player's result */
    public final Map<Long, JsonObject> rounds = new HashMap<>();
    /** The chat server stand-in, for the messages the chat server itself sends (null until it starts). */
    public ImServer im;
    private final Random random = new Random();
    private long nextId = 10000;

    public long nextId() {
        return ++nextId;
    }

    public String newSmsCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** A new user with a fresh jid and the given starting profile keys. */
    public JsonObject newUser(String nickname) {
        String jid = String.valueOf(nextId());
        JsonObject user = new JsonObject();
        user.addProperty("jid", jid);
        user.addProperty("nickname", nickname);
        user.addProperty("gold_num", 100);
        user.addProperty("diamond_num", 0);
        user.addProperty("level", 1);
        // none yet: "" as the app reads an empty avatar, not null
        user.addProperty("avatar", "");
        // none given yet: "" as the app reads gender as a string on every user
        user.addProperty("gender", "");
        // below 60 no quick match; the setting lorvelix.credit gives new accounts another
        user.addProperty("credit", Integer.getInteger("lorvelix.credit", 100));
        long suspend = Long.getLong("lorvelix.suspend", 0L);
        if (suspend > 0) {
            suspendedUntil.put(jid, System.currentTimeMillis() + suspend * 1000);
        }
        users.put(jid, user);
        return user;
    }

    public JsonObject user(String jid) {
        return jid == null ? null : users.get(jid);
    }

    /** The user as another user sees them: with is_friend / is_blacklist relative to viewer. */
    public JsonObject userSeenBy(String jid, String viewer) {
        JsonObject user = user(jid);
        if (user == null) {
            return null;
        }
        JsonObject copy = user.deepCopy();
        copy.addProperty("is_friend", setOf(friends, viewer).contains(jid) ? 1
                : setOf(friendRequests, jid).contains(viewer) ? 2 : 0);
        copy.addProperty("is_blacklist", setOf(blacklists, viewer).contains(jid) ? 1 : 0);
        return copy;
    }

    public static <K, V> Set<V> setOf(Map<K, Set<V>> map, K key) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }
}
