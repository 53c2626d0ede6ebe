/*
 * Holds the single IM connection and the jid it is bound to. connect opens a new ImConnection,
 * sends a bind request and waits for its reply. Only then does it publish the connection, reset
 * SyncState and mark ConnectionState connected. As the connection's listener, it forwards pushes
 * to EngineManager. When the published connection closes, it clears the connection and marks the
 * state disconnected.
 */
package com.lorvelix.connection;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.cache.ConnectionState;
import com.lorvelix.callback.SerialCallback;
import com.lorvelix.engine.EngineManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.protocol.model.BindReq;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/** Owns the live IM connection of the signed-in account. */
public class ConnectionManager implements ImConnection.Listener {
    private static final String TAG = "ConnectionManager";
    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Volatile because isConnected and AppInitializer read it without the lock while connect and
     * onClosed replace it.
     */
    public volatile ImConnection connection;
    private String boundJid;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        ImConnection c = connection;
        return c != null && c.isConnected();
    }

    /** Opens the socket and binds it to jid; blocks, so it runs off the main thread. */
    public synchronized boolean connect(String jid) {
        // Calling again for the bound jid reuses the live connection; a different jid closes it
        // first.
        if (isConnected()) {
            if (jid.equals(boundJid)) {
                return true;
            }
            connection.disconnect();
        }
        try {
            int port = UrlConfig.getImPort();
            // A port of 0 or less from UrlConfig means the port is asked from the dispatch
            // service.
            if (port <= 0) {
                port = askImPort();
            }
            final ImConnection c = new ImConnection(UrlConfig.getImHost(), port, this);
            final CountDownLatch bound = new CountDownLatch(1);
            // A one-element array lets the anonymous callback hand the result back to this thread;
            // the latch orders that write before the read below.
            final boolean[] ok = new boolean[1];
            c.send(new BindReq(jid), new SerialCallback(0) {
                @Override
                public void onTimeout() {
                    bound.countDown();
                }

                @Override
                public void onResponse(Object mailer) {
                    Integer ret = ((qd_mailer) mailer).ret;
                    ok[0] = ret != null && ret == 0;
                    bound.countDown();
                }

                @Override
                public void onError(Object error) {
                    bound.countDown();
                }
            });
            try {
                // If no reply arrives within 15 seconds, await returns with ok[0] still false, so
                // the connection is closed and connect returns false.
                bound.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                c.disconnect();
                // The rethrown exception is caught below, so an interrupt also makes connect
                // return false.
                throw e;
            }
            if (!ok[0]) {
                c.disconnect();
                return false;
            }
            // The connection is published only after a successful bind, so senders going through
            // this field do not get an unbound socket.
            SyncState.getInstance().reset();
            connection = c;
            boundJid = jid;
            ConnectionState.getInstance().setConnected(true);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "connect failed: " + e);
            return false;
        }
    }

    /** The IM port from the server's dispatch answer {"port": n}. */
    private int askImPort() throws Exception {
        ResponseBody body = RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.ImApi.class)
                .dispatchIm("android", "1", "2.4.0", RequestBody.create(MediaType.parse("application/json"), "{}"))
                .execute().body();
        JSONObject answer = new JSONObject(body == null ? "{}" : body.string());
        JSONObject data = answer.optJSONObject("data");
        // Accepts the port either nested as {"data":{"port":n}} or at the top level; a missing
        // port makes getInt throw, which connect turns into false.
        return (data != null ? data : answer).getInt("port");
    }

    @Override
    public void onPush(qd_mailer mailer) {
        EngineManager.getInstance().onPush(mailer);
    }

    @Override
    public void onClosed(ImConnection c) {
        // A close of a connection that was never published, such as one whose bind failed, leaves
        // the state untouched.
        if (connection == c) {
            connection = null;
            ConnectionState.getInstance().setConnected(false);
        }
    }
}
