/*
 * Drives one stay in a game room over the single shared GameSocketClient. The constructor points
 * the socket at the server and connects. Each public action builds a JSON message with a "type"
 * and passes it to send, and incoming text is parsed by handleMessage and dispatched to
 * GameRoomCallback. send and onOpened share the pending queue under the object's lock, so messages
 * sent before the socket opens go out, in order, once it does. The enter_room message is kept and
 * replayed first on every open until exitRoom clears it, which is how reconnect() gets back into
 * the room.
 */
package com.lorvelix.funtrading.ui.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.game.data.KickoutMsg;
import com.lorvelix.game.data.SeatInfo;
import com.lorvelix.game.data.VisitorList;
import com.lorvelix.util.Logger;

import org.cocos2dx.socket.GameSocketClient;
import org.cocos2dx.socket.GameSocketClientWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One visit to a game room over the game socket (ws://ip:port/websocket). Messages are JSON
 * objects with a "type"; what is sent before the socket opens waits for it, and after a lost
 * connection reconnect() enters the room again. Callbacks run on the main thread.
 */
public class RoomModel {
    private static final String TAG = "RoomModel";
    /** The newest visit; the socket is shared, so an older visit that ends must not close it. */
    private static RoomModel latest;

    private final long roomId;
    private final GameRoomCallback callback;
    /**
     * Socket callbacks are moved onto the main looper through this handler before they reach
     * GameRoomCallback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Texts sent while not connected, guarded by this object's lock; onOpened sends them in order
     * and then clears the list.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Read and written both from socket callbacks and from the callers, hence volatile.
     */
    private volatile boolean connected;
    /**
     * Set once by disconnect and never reset; it stops queueing, reconnecting and dispatch of
     * incoming messages.
     */
    private volatile boolean closed;
    /**
     * The last enter_room text, replayed first by onOpened; null before enterRoom and after
     * exitRoom.
     */
    private String enterMessage;
    /**
     * At most one visitor request waits at a time: a second call replaces the first, and a
     * visitors reply clears it.
     */
    private UICallBack<VisitorList> visitorCallback;

    /**
     * Becomes the newest visit before touching the shared socket, then releases whatever the
     * socket held so it can be pointed at this room's server; a non-empty url wins over ip and
     * port.
     */
    public RoomModel(long roomId, String ip, String port, String url, GameRoomCallback callback) {
        this.roomId = roomId;
        this.callback = callback;
        latest = this;
        GameSocketClient client = GameSocketClient.getInstance();
        client.release();
        if (TextUtils.isEmpty(url)) {
            client.setServerURI(ip, port);
        } else {
            client.setServerURI(url);
        }
        client.addExtraHeaders(Collections.singletonMap("jid", SessionManager.getCurrentUser().jid));
        client.setConnectTimeout(10000);
        // Opening is asynchronous, and until socketCallback.onOpen runs every send is queued.
        client.connect(socketCallback);
    }

    /**
     * Keeps the whole message in enterMessage before sending, so a later reconnect re-enters with
     * the same password and visitor flag.
     */
    public void enterRoom(String password, boolean asVisitor) {
        JsonObject message = message("enter_room");
        message.addProperty("room_id", roomId);
        message.addProperty("password", password);
        message.addProperty("as_visitor", asVisitor);
        message.add("user", gson.toJsonTree(SessionManager.getCurrentUserInfo()));
        enterMessage = message.toString();
        send(enterMessage);
    }

    public void sitDown(int seat) {
        JsonObject message = message("sit_down");
        message.addProperty("seat", seat);
        send(message.toString());
    }

    public void standUp() {
        send(message("stand_up").toString());
    }

    public void prepare() {
        send(message("prepare").toString());
    }

    public void startGame() {
        send(message("start_game").toString());
    }

    public void switchGame(String gameId) {
        JsonObject message = message("switch_game");
        message.addProperty("game_id", gameId);
        send(message.toString());
    }

    public void kick(String jid) {
        JsonObject message = message("kick");
        message.addProperty("jid", jid);
        send(message.toString());
    }

    public void sendChatMsg(CommonShowMsg msg) {
        JsonObject message = message("chat");
        message.add("msg", gson.toJsonTree(msg));
        send(message.toString());
    }

    /** The scene's own message (cocos_web_socket), relayed to the others in the room. */
    public void sendMsg(String content) {
        JsonObject message = message("game");
        message.addProperty("content", content);
        send(message.toString());
    }

    public void notifyNewRoom(String newRoomId, String newRoomJid) {
        JsonObject message = message("notify_new_room");
        message.addProperty("room_id", newRoomId);
        message.addProperty("room_jid", newRoomJid);
        send(message.toString());
    }

    public void notifyLeave(String avatar) {
        JsonObject message = message("notify_leave");
        message.addProperty("avatar", avatar);
        send(message.toString());
    }

    /**
     * Clearing enterMessage after the send means the next onOpened no longer re-enters; the
     * exit_room text itself is still queued if the socket is not connected.
     */
    public void exitRoom() {
        send(message("exit_room").toString());
        enterMessage = null;
    }

    /**
     * Fails at once when not connected rather than queueing like other requests; otherwise the
     * callback waits for the next visitors message.
     */
    public void getVisitorList(UICallBack<VisitorList> callback) {
        if (!connected) {
            callback.onFailed("not connected");
            return;
        }
        visitorCallback = callback;
        send(message("get_visitors").toString());
    }

    /** Opens the socket again unless it is open or the visit has ended. */
    public void reconnect() {
        if (!connected && !closed) {
            GameSocketClient.getInstance().reconnect(socketCallback);
        }
    }

    /**
     * closed is set first so that callbacks already posted to the main thread see it and drop
     * their work. Only the newest visit releases the socket, so an older visit ending after a new
     * one began leaves the shared client alone.
     */
    public void disconnect() {
        closed = true;
        connected = false;
        if (latest == this) {
            GameSocketClient.getInstance().release();
        }
    }

    private JsonObject message(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        return message;
    }

    /**
     * Synchronized with onOpened, so a text either joins pending before the flush or is sent
     * directly after connected turns true, and nothing falls between the two. Once closed and not
     * connected, the text is dropped.
     */
    private synchronized void send(String text) {
        if (connected) {
            GameSocketClient.getInstance().sendMessage(text);
        } else if (!closed) {
            pending.add(text);
        }
    }

    private synchronized void onOpened() {
        connected = true;
        // enter_room goes first on every open; the contains check avoids a second copy when
        // enterRoom itself was queued before the first open, so enterRoom then sitDown before
        // connecting sends enter_room and sit_down once each.
        if (enterMessage != null && !pending.contains(enterMessage)) {
            pending.add(0, enterMessage);
        }
        for (String text : pending) {
            GameSocketClient.getInstance().sendMessage(text);
        }
        pending.clear();
    }

    /**
     * Reached only through onMessage's post, so it runs on the main thread; the "type" field picks
     * the callback, and each case reads its own payload field (data, msg, content, seconds or
     * code).
     */
    private void handleMessage(String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String type = message.get("type").getAsString();
        switch (type) {
            case "seat_info":
                callback.onPlayerUpdate(gson.fromJson(message.get("data"), SeatInfo.class));
                break;
            case "chat":
                callback.onReceiveMsg(gson.fromJson(message.get("msg"), CommonShowMsg.class));
                break;
            case "game":
                callback.onSendAction2Game(message.get("content").getAsString());
                break;
            case "kick_out":
                callback.onKickOut(gson.fromJson(message.get("data"), KickoutMsg.class));
                break;
            case "game_start":
                callback.onGameStart();
                break;
            case "game_over":
                callback.onGameOver();
                break;
            case "start_timer":
                callback.onStartTimer(message.get("seconds").getAsInt());
                break;
            // A visitors reply with no waiting request is ignored; otherwise it is delivered once
            // and the request cleared.
            case "visitors":
                if (visitorCallback != null) {
                    visitorCallback.onSuccess(gson.fromJson(message.get("data"), VisitorList.class));
                    visitorCallback = null;
                }
                break;
            // msg is optional in an error, and the callback gets null when it is absent.
            case "error":
                callback.onError(message.get("code").getAsInt(),
                        message.has("msg") ? message.get("msg").getAsString() : null);
                break;
            default:
                Logger.debug(TAG, "unknown message " + text);
                break;
        }
    }

    /**
     * These methods may run off the main thread, so each hands work meant for GameRoomCallback to
     * mainHandler.
     */
    private final GameSocketClientWrapper.GameWebSocketCallback socketCallback = new GameSocketClientWrapper.GameWebSocketCallback() {
        @Override
        public void onOpen() {
            // The flush happens here, before the posted notification, so queued messages are
            // already sent when onConnectChange(true) runs.
            onOpened();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectChange(true);
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            Logger.debug(TAG, "receive " + message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A message posted before disconnect but run after it is dropped here.
                    if (!closed) {
                        handleMessage(message);
                    }
                }
            });
        }

        @Override
        public void onClose(int code, String reason) {
            // Cleared at once rather than inside the post, so sends made from now on are queued
            // for the next open.
            connected = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        callback.onConnectChange(false);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // Errors are only logged; the connection state follows onOpen and onClose alone.
            Logger.debug(TAG, "socket error " + ex);
        }
    };

    /**
     * Every method is invoked from a runnable posted to mainHandler, so all run on the main
     * thread.
     */
    public interface GameRoomCallback {
        void onReceiveMsg(CommonShowMsg msg);

        void onPlayerUpdate(SeatInfo seatInfo);

        void onError(int type, String msg);

        void onKickOut(KickoutMsg kickoutMsg);

        void onGameStart();

        void onGameOver();

        void onStartTimer(int startTimer);

        void onSendAction2Game(String data);

        void onConnectChange(boolean enabled);
    }
}
