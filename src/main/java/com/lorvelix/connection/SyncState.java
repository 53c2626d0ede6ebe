package com.lorvelix.connection;

/** Whether the messages were fetched since the connection came up. */
public class SyncState {
    private static final SyncState instance = new SyncState();
    private volatile boolean synced;

    public static SyncState getInstance() {
        return instance;
    }

    public void markSynced() {
        synced = true;
    }

    void reset() {
        synced = false;
    }

    public boolean isSynced() {
        return synced;
    }
}
