package com.lorvelix.test;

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

/** A second account in a game room, on the room socket of the stand-in server; keeps what the room sends it. */
public final class GameRoomPeer extends WebSocketClient {
    public final JsonObject user;
    public final String jid;
    private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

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

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
