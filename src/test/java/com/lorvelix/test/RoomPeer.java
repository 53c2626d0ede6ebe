package com.lorvelix.test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.server.ServerState;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * Another visitor in a game room on the stand-in's game socket; keeps the latest room state it was sent. newRoom puts
 * a room of another owner on the stand-in server.
 */
public final class RoomPeer extends WebSocketClient {
    private final long roomId;
    private volatile JsonObject state;

    public RoomPeer(long roomId) throws Exception {
        super(new URI("ws://127.0.0.1:" + TestApp.server().getState().gameServerPort + "/websocket"));
        this.roomId = roomId;
        if (!connectBlocking()) {
            throw new IllegalStateException("game socket closed");
        }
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

    @Override
    public void onOpen(ServerHandshake handshake) {
        JsonObject user = new JsonObject();
        user.addProperty("jid", "peer");
        JsonObject enter = new JsonObject();
        enter.addProperty("type", "enter_room");
        enter.addProperty("room_id", roomId);
        enter.addProperty("as_visitor", true);
        enter.add("user", user);
        send(enter.toString());
    }

    @Override
    public void onMessage(String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if ("seat_info".equals(json.get("type").getAsString())) {
            state = json.getAsJsonObject("data");
        }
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
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
