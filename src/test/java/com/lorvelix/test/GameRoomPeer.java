package com.lorvelix.test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.server.StandInServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second account in a game room, on the room socket of the stand-in server; keeps what the room sends it and the
 * latest room state. newRoom puts a room of another owner on the stand-in server.
 */
public final class GameRoomPeer extends WebSocketClient {
    public final JsonObject user;
    public final String jid;
    private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    private volatile JsonObject state;

    /** Logs in through WeChat, creates a room from the home header's dialog (updating the game if asked) and waits until it is joined. */
    public static AppDriver enterNewRoom() {
        // the prefs object outlives a test in this JVM: a room left by an earlier test would be resumed
        HyConfigPrefs.getInstance().putString("last_game", (String) null);
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("btn_enter_room", -1);
        driver.tap("btn_build", -1);
        driver.waitFor(1000);
        if (driver.view("ok") != null) {
            driver.tap("ok", -1);
            driver.waitFor(1000);
        }
        return driver;
    }

    /** A room of a new owner for game 1: room type, and with pwd (not null) a password room. */
    public static long newRoom(int type, String pwd) {
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject owner = state.newUser("owner");
            long id = state.nextId();
            JsonObject room = new JsonObject();
            room.addProperty("room_id", id);
            room.add("room_jid", owner.get("jid"));
            room.addProperty("name", "room" + id);
            room.addProperty("type", type);
            room.addProperty("seat_max", 12);
            room.addProperty("game_id", "1");
            room.addProperty("game_name", "狼人杀");
            room.add("userinfo", owner);
            if (pwd != null) {
                room.addProperty("pwd", pwd);
                room.addProperty("enter_priv", 1);
            }
            state.rooms.put(id, room);
            return id;
        }
    }

    /** A new account (VIP level vip) entering room roomId as a player. */
    public GameRoomPeer(long roomId, int vip) throws Exception {
        super(new URI("ws://127.0.0.1:" + TestApp.server().getState().gameServerPort + "/websocket"));
        StandInServer server = TestApp.server();
        ServerState state = server.getState();
        synchronized (state) {
            user = state.newUser("peer");
            user.addProperty("vip", vip);
        }
        jid = user.get("jid").getAsString();
        if (!connectBlocking()) {
            throw new IllegalStateException("no room socket");
        }
        JsonObject enter = new JsonObject();
        enter.addProperty("type", "enter_room");
        enter.addProperty("room_id", roomId);
        enter.add("user", user);
        send(enter.toString());
    }

    /** The next message of this type the room sends, or null after two seconds. */
    public JsonObject next(String type) throws InterruptedException {
        JsonObject message;
        while ((message = received.poll(2, TimeUnit.SECONDS)) != null) {
            if (type.equals(message.get("type").getAsString())) {
                return message;
            }
        }
        return null;
    }

    /** "player", "visitor" or null: where the room's latest state lists jid. */
    public String placeOf(String jid) {
        JsonObject current = state;
        if (current == null) {
            return null;
        }
        for (String list : new String[]{"playerList", "visitorList"}) {
            for (JsonElement user : (JsonArray) current.get(list)) {
                if (jid.equals(user.getAsJsonObject().get("jid").getAsString())) {
                    return list.equals("playerList") ? "player" : "visitor";
                }
            }
        }
        return null;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if ("seat_info".equals(json.get("type").getAsString())) {
            state = json.getAsJsonObject("data");
        }
        received.add(json);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
