package com.lorvelix.common.util;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.db.bean.User;

/**
 * Settings of the signed-in user, in a store of their own; another account gets another store.
 */
public class UserPreferences extends HyConfigPrefs {
    private static UserPreferences instance;
    private final String owner;

    private UserPreferences(String owner) {
        super("user_prefs_" + owner);
        this.owner = owner;
    }

    public static synchronized UserPreferences getInstance() {
        User user = SessionManager.getCurrentUser();
        String owner = user == null ? "" : user.jid;
        if (instance == null || !instance.owner.equals(owner)) {
            instance = new UserPreferences(owner);
        }
        return instance;
    }
}
