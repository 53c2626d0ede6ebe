/*
 * Keeps at most one object per class, keyed by the class name, in a memory map backed by JSON in
 * the private preferences file "config_cache". Reads check the map first, then fall back to the
 * file and load the result into the map. Writes and removals go to both, and every instance method
 * locks the one shared instance.
 */
package com.lorvelix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorvelix.campus.QDApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One saved object per class (settings, version, tokens...), kept in memory and as JSON on disk so
 * it outlives the process.
 */
public class ConfigCache {
    private static ConfigCache instance;
    private final Gson gson = new Gson();
    private final Map<String, Object> memory = new HashMap<String, Object>();
    private final SharedPreferences prefs;

    private ConfigCache() {
        prefs = QDApplication.getContext().getSharedPreferences("config_cache", Context.MODE_PRIVATE);
    }

    /** Start-up: the cache of this application. */
    public static synchronized void init() {
        // Replaces any existing instance, so objects already loaded into memory are dropped and
        // reread from the file on the next access.
        instance = new ConfigCache();
    }

    public static synchronized ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    public synchronized <T> T getObject(Class<T> type) {
        Object value = memory.get(type.getName());
        if (value == null) {
            String json = prefs.getString(type.getName(), null);
            if (json != null) {
                value = gson.fromJson(json, type);
                memory.put(type.getName(), value);
            }
        }
        return type.cast(value);
    }

    public synchronized void putObject(Object value) {
        if (value == null) {
            return;
        }
        // The key is the runtime class, so a subclass instance is stored under its own name and
        // getObject with the parent class will not find it.
        memory.put(value.getClass().getName(), value);
        prefs.edit().putString(value.getClass().getName(), gson.toJson(value)).apply();
    }

    public synchronized void removeObject(Class<?> type) {
        memory.remove(type.getName());
        prefs.edit().remove(type.getName()).apply();
    }
}
