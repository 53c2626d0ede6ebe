// Stand-in for the game server's room socket (ws://127.0.0.1:<port>/websocket): keeps each room's members, seats,
// owner (the first to enter), game and round state; answers the app's enter-room message with the room's state
// (refusing a wrong room password), echoes chat to the room and relays a player's game messages to the others.
// No game logic runs here: the scene starts a round with {"type":"start_game"} and ends it with
// {"type":"game_over","winners":[jid...],"roles":{jid:role},"mvp":jid}, each sent as its game message; the
// results are recorded in each player's game data.
package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameWsServer extends WebSocketServer {
    private static final int SEAT_MAX = 12;

    private final Map<Long, Room> rooms = new HashMap<>();
    private final Map<WebSocket, Member> members = new HashMap<>();
    // not the server object: stop() holds that lock while it joins the selector thread, which calls onClose
    private final Object lock = new Object();
    /** The HTTP stand-in's state: room passwords, users; it is told the rooms' members and the rounds' results. */
    private final ServerState state;

    private static class Room {
        final long id;
        final List<Member> members = new ArrayList<>();
        String ownerJid;
        String gameId;
        int gameState;

        Room(long id) {
            this.id = id;
        }
    }

    private static class Member {
        WebSocket conn;
        Room room;
        JsonObject user;
        String jid;
        int seat;
        int ready;
    }

    private GameWsServer(int port, ServerState state) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
    }

    /** Starts a server on the port (0 = a free one) and returns once it listens when the port was 0. */
    public static GameWsServer start(int port, ServerState state) {
        GameWsServer server = new GameWsServer(port, state);
        server.start();
        for (int i = 0; port == 0 && server.getPort() <= 0 && i < 200; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        System.out.println("[game-ws] listening on ws://127.0.0.1:" + server.getPort() + "/websocket");
        return server;
    }

    /** Runs the room socket with the stand-in server, which hands out its port as the game server's. */
    public static StandInServer.Service service() {
        return new StandInServer.Service() {
            private GameWsServer ws;

            @Override
            public void start(StandInServer server) {
                ws = GameWsServer.start(0, server.getState());
                server.getState().gameServerPort = ws.getPort();
            }

            @Override
            public void stop() {
                ws.stop();
            }
        };
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("[game-ws] open " + handshake.getResourceDescriptor() + " jid=" + handshake.getFieldValue("jid"));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (lock) {
            leave(members.get(conn));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[game-ws] error " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (lock) {
            handle(conn, text);
        }
    }

    private void handle(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String type = message.get("type").getAsString();
        Member member = members.get(conn);
        System.out.println("[game-ws] " + (member == null ? "?" : member.jid) + " " + text);
        if ("enter_room".equals(type)) {
            enter(conn, message);
            return;
        }
        if (member == null) {
            // a kicked player leaving is no error
            if (!"exit_room".equals(type)) {
                send(conn, error(1, "not in a room"));
            }
            return;
        }
        Room room = member.room;
        boolean owner = member.jid.equals(room.ownerJid);
        switch (type) {
            case "sit_down":
                int seat = message.get("seat").getAsInt();
                if (room.gameState == 1 || seat < 1 || seat > SEAT_MAX || seatTaken(room, seat)) {
                    send(conn, error(4, "这个位置不能坐"));
                } else {
                    member.seat = seat;
                    member.ready = 0;
                    broadcastState(room);
                }
                break;
            case "stand_up":
                member.seat = 0;
                member.ready = 0;
                broadcastState(room);
                break;
            case "prepare":
                member.ready = 1;
                broadcastState(room);
                break;
            case "start_game":
                startRound(member, owner);
                break;
            case "switch_game":
                if (!owner || room.gameState == 1) {
                    send(conn, error(3, null));
                } else {
                    room.gameId = message.get("game_id").getAsString();
                    broadcastState(room);
                }
                break;
            case "kick":
                kick(member, message.get("jid").getAsString(), owner);
                break;
            case "chat":
                JsonObject chat = typed("chat");
                chat.add("msg", message.get("msg"));
                broadcast(room, chat, null);
                break;
            case "game":
                String content = message.get("content").getAsString();
                JsonElement scene = content.startsWith("{") ? JsonParser.parseString(content) : new JsonObject();
                String sceneType = scene.getAsJsonObject().has("type") ? scene.getAsJsonObject().get("type").getAsString() : "";
                if (sceneType.equals("start_game")) {
                    startRound(member, owner);
                } else if (sceneType.equals("game_over") && room.gameState == 1) {
                    endRound(room, scene.getAsJsonObject());
                } else {
                    relay(member, content);
                }
                break;
            case "notify_new_room":
            case "notify_leave":
                relay(member, text);
                break;
            case "get_visitors":
                JsonArray visitors = new JsonArray();
                for (Member m : room.members) {
                    if (m.seat == 0) {
                        visitors.add(m.user);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("vistorList", visitors);
                JsonObject answer = typed("visitors");
                answer.add("data", list);
                send(conn, answer);
                break;
            case "exit_room":
                leave(member);
                break;
            default:
                send(conn, error(4, "unknown " + type));
                break;
        }
    }

    private void enter(WebSocket conn, JsonObject message) {
        leave(members.get(conn));
        long roomId = message.get("room_id").getAsLong();
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        JsonElement user = message.get("user");
        Member member = new Member();
        member.conn = conn;
        member.room = room;
        member.user = user != null && user.isJsonObject() ? user.getAsJsonObject() : new JsonObject();
        member.jid = member.user.has("jid") ? member.user.get("jid").getAsString() : "anonymous";
        if (!passwordHolds(roomId, member.jid, message.get("password"))) {
            send(conn, error(1, "密码错误"));
            return;
        }
        for (Member old : new ArrayList<>(room.members)) {
            if (old.jid.equals(member.jid)) {
                member.seat = old.seat;
                member.ready = old.ready;
                leave(old);
            }
        }
        boolean asVisitor = message.has("as_visitor") && message.get("as_visitor").getAsBoolean();
        for (int seat = 1; member.seat == 0 && !asVisitor && room.gameState == 0 && seat <= SEAT_MAX; seat++) {
            if (!seatTaken(room, seat)) {
                member.seat = seat;
            }
        }
        if (room.ownerJid == null) {
            room.ownerJid = member.jid;
        }
        room.members.add(member);
        members.put(conn, member);
        broadcastState(room);
    }

    /** A password room (enter_priv 1 in the room's record) lets in its owner and whoever gives its pwd. */
    private boolean passwordHolds(long roomId, String jid, JsonElement password) {
        synchronized (state) {
            JsonObject info = state.rooms.get(roomId);
            if (info == null || !info.has("enter_priv") || info.get("enter_priv").getAsInt() != 1
                    || jid.equals(info.get("room_jid").getAsString())) {
                return true;
            }
            String pwd = info.has("pwd") ? info.get("pwd").getAsString() : "";
            return pwd.equals(password == null || password.isJsonNull() ? "" : password.getAsString());
        }
    }

    private void startRound(Member member, boolean owner) {
        Room room = member.room;
        if (!owner || room.gameState == 1) {
            send(member.conn, error(4, "只有房主可以开始游戏"));
        } else {
            room.gameState = 1;
            broadcast(room, typed("game_start"), null);
            broadcastState(room);
        }
    }

    /**
     * Ends the round as the scene tells it: each seated player wins when named among the winners, else loses, and
     * plays the role the scene names (villager, 2, when none). The results go into each player's game data and to
     * every scene in the room, then everyone is told game_over.
     */
    private void endRound(Room room, JsonObject scene) {
        JsonArray winners = scene.has("winners") ? scene.getAsJsonArray("winners") : new JsonArray();
        JsonObject roles = scene.has("roles") ? scene.getAsJsonObject("roles") : new JsonObject();
        String mvp = scene.has("mvp") ? scene.get("mvp").getAsString() : "";
        JsonObject round = typed("game_over");
        synchronized (state) {
            JsonObject info = state.rooms.get(room.id);
            long sn = state.nextId();
            round.addProperty("game_sn", sn);
            round.addProperty("room_id", room.id);
            round.addProperty("game_id", room.gameId != null ? room.gameId : info != null ? info.get("game_id").getAsString() : "1");
            round.addProperty("name", info != null ? info.get("game_name").getAsString() : GameDataHandler.GAME_NAME);
            round.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JsonArray results = new JsonArray();
            for (Member m : room.members) {
                if (m.seat > 0) {
                    JsonObject result = new JsonObject();
                    result.addProperty("jid", m.jid);
                    result.add("nickname", m.user.get("nickname"));
                    result.addProperty("role", roles.has(m.jid) ? roles.get(m.jid).getAsInt() : 2);
                    result.addProperty("result", -1);
                    for (JsonElement winner : winners) {
                        if (winner.getAsString().equals(m.jid)) {
                            result.addProperty("result", 1);
                        }
                    }
                    result.addProperty("mvp", m.jid.equals(mvp) ? 1 : 0);
                    results.add(result);
                    GameDataHandler.record(state, round, result);
                }
            }
            round.add("results", results);
            state.rounds.put(sn, round);
        }
        room.gameState = 0;
        for (Member m : room.members) {
            m.ready = 0;
        }
        JsonObject game = typed("game");
        game.addProperty("content", round.toString());
        broadcast(room, game, null);
        broadcast(room, typed("game_over"), null);
        broadcastState(room);
    }

    private void kick(Member from, String outJid, boolean byOwner) {
        Member out = null;
        for (Member m : from.room.members) {
            if (m.jid.equals(outJid)) {
                out = m;
            }
        }
        if (out == null || outJid.equals(from.room.ownerJid)) {
            send(from.conn, error(2, null));
            return;
        }
        int level = out.user.has("level") ? out.user.get("level").getAsInt() : 0;
        JsonObject data = new JsonObject();
        data.addProperty("type", 0);
        data.addProperty("cost_money", byOwner ? 0 : (level <= 10 ? 100 : 100 + 10 * (level - 10)));
        data.addProperty("room_id", from.room.id);
        data.addProperty("from_jid", from.jid);
        data.add("from_nickname", from.user.get("nickname"));
        data.addProperty("out_jid", out.jid);
        data.add("out_nickname", out.user.get("nickname"));
        JsonObject kick = typed("kick_out");
        kick.add("data", data);
        broadcast(from.room, kick, null);
        leave(out);
    }

    private void leave(Member member) {
        if (member == null || !member.room.members.remove(member)) {
            return;
        }
        members.remove(member.conn);
        broadcastState(member.room);
    }

    private boolean seatTaken(Room room, int seat) {
        for (Member m : room.members) {
            if (m.seat == seat) {
                return true;
            }
        }
        return false;
    }

    private void relay(Member from, String content) {
        JsonObject game = typed("game");
        game.addProperty("content", content);
        broadcast(from.room, game, from);
    }

    private void broadcastState(Room room) {
        JsonArray players = new JsonArray();
        JsonArray visitors = new JsonArray();
        for (Member m : room.members) {
            m.user.addProperty("seatNum", m.seat);
            m.user.addProperty("isReady", m.ready);
            m.user.addProperty("isPlayer", m.seat > 0 ? 1 : 0);
            (m.seat > 0 ? players : visitors).add(m.user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameId", room.gameId);
        data.addProperty("roomJid", room.ownerJid);
        data.addProperty("gameState", room.gameState);
        data.addProperty("seatMax", SEAT_MAX);
        data.addProperty("seatOpen", SEAT_MAX);
        data.addProperty("totalCount", room.members.size());
        data.add("playerList", players);
        data.add("visitorList", visitors);
        JsonObject seats = typed("seat_info");
        seats.add("data", data);
        broadcast(room, seats, null);
        synchronized (state) {
            List<String> jids = new ArrayList<>();
            for (Member m : room.members) {
                jids.add(m.jid);
            }
            state.roomMembers.put(room.id, jids);
            JsonObject info = state.rooms.get(room.id);
            if (info != null) {
                info.addProperty("online_total", room.members.size());
                info.addProperty("online_players", players.size());
            }
        }
    }

    private void broadcast(Room room, JsonObject message, Member except) {
        for (Member m : room.members) {
            if (m != except) {
                send(m.conn, message);
            }
        }
    }

    private static void send(WebSocket conn, JsonObject message) {
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }

    private static JsonObject typed(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        return message;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject error = typed("error");
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        return error;
    }
}
