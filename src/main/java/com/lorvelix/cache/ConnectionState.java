package com.lorvelix.cache;

/** Whether the IM connection is up; the connection layer sets it on open and on close. */
public class ConnectionState {
    private static final ConnectionState instance = new ConnectionState();
    private volatile boolean connected;

    public static ConnectionState getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
