/*
 * A single process-wide instance runs the three FileUtils folder lookups once and drops their
 * results. The synchronized ready flag makes every later init call return at once.
 */
package com.lorvelix.utils;

import android.content.Context;

import com.lorvelix.util.FileUtils;

/**
 * Prepares the folders the game process writes to (games, cache, screenshots).
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();
    private boolean ready;

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (ready) {
            return;
        }
        FileUtils.getRootPath();
        FileUtils.getCacheDir();
        FileUtils.getShotImageDir();
        ready = true;
    }
}
