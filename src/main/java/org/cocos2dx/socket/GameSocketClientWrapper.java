/*
 * Adapts Java-WebSocket client events to one app-side callback. Each override forwards to the
 * callback when one is set, and all except onMessage log first. The callback field is the only
 * state shared between the app's calls and the library's event delivery. close clears it before
 * closing.
 */
package org.cocos2dx.socket;

import com.lorvelix.util.Logger;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import java.net.Socket;
import java.net.URI;
import java.util.Map;

/**
 * One game-socket connection; hands its events to a GameWebSocketCallback. Java-WebSocket 1.3.0
 * opens its own channel, so the socket given to setSocket is only kept.
 */
public class GameSocketClientWrapper extends WebSocketClient {

    /**
     * Null until set, and null again after close; events that arrive while it is null are dropped.
     */
    private GameWebSocketCallback callback;
    private Socket socket;

    public GameSocketClientWrapper(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
        super(serverUri, draft, headers, connectTimeout);
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setGameWebSocketCallback(GameWebSocketCallback callback) {
        this.callback = callback;
    }

    public boolean isOpen() {
        // The connection can be null before connecting, which counts as not open.
        WebSocket connection = getConnection();
        return connection != null && connection.isOpen();
    }

    /**
     * A close the app asks for is not reported back, so only a lost connection reaches onClose.
     */
    @Override
    public void close() {
        // Must come before super.close so that the close's own onClose finds no callback.
        callback = null;
        super.close();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Logger.debug("websocket--", "open " + getURI());
        if (callback != null) {
            callback.onOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        // Read into a local once, so a close between the check and the call cannot make it null.
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            cb.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.debug("websocket--", "close " + code + " " + reason);
        if (callback != null) {
            callback.onClose(code, reason);
        }
    }

    @Override
    public void onError(Exception ex) {
        Logger.debug("websocket--", "error " + ex);
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            cb.onError(ex);
        }
    }

    public interface GameWebSocketCallback {
        void onOpen();

        void onMessage(String message);

        void onClose(int code, String reason);

        void onError(Exception ex);
    }
}
