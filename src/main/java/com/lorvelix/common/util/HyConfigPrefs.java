/*
 * Thin wrapper over one private SharedPreferences file: typed getters with defaults, setters that
 * write with apply, and objects converted to and from JSON with one shared Gson. The default store
 * is the file "hy_config"; subclasses pass their own file name to the protected constructor.
 */
package com.lorvelix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorvelix.campus.QDApplication;

/**
 * The app's settings store (SharedPreferences); objects are kept as JSON.
 */
public class HyConfigPrefs {
    private static HyConfigPrefs instance;
    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    protected HyConfigPrefs(String name) {
        prefs = QDApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Start-up: the store of this application. */
    public static synchronized void init() {
        // Replaces the shared instance; getInstance creates one lazily only if init was never
        // called.
        instance = new HyConfigPrefs("hy_config");
    }

    public static synchronized HyConfigPrefs getInstance() {
        if (instance == null) {
            instance = new HyConfigPrefs("hy_config");
        }
        return instance;
    }

    /** The key under which the last-modified time of a folder is kept. */
    public static String buildKey(String name) {
        // For example, name "docs" gives the key "last_modified_docs".
        return "last_modified_" + name;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // Returns null when the key was never set; a stored value that is not valid JSON for type
        // makes Gson throw.
        return json == null ? null : GSON.fromJson(json, type);
    }

    public void putObject(String key, Object value) {
        putString(key, GSON.toJson(value));
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
