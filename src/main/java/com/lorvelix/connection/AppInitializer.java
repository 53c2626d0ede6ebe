package com.lorvelix.connection;

import com.lorvelix.callback.SerialCallback;
import com.lorvelix.protocol.model.MailerReq;

/** Sends IM requests over the live connection; without one the callback gets an error at once. */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void send(MailerReq req, SerialCallback callback) {
        ImConnection connection = ConnectionManager.getInstance().connection;
        if (connection == null || !connection.isConnected()) {
            if (callback != null) {
                callback.onError("not connected");
            }
            return;
        }
        connection.send(req, callback);
    }
}
