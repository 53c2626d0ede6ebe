/*
 * Keeps settings as string rows, one per key, and uses them for numeric read cursors: one for
 * one-to-one messages and one per group, whose key is a prefix plus the group id. saveOrUpdate
 * looks the key up first, so repeated saves reuse its row. The readers parse the stored value back
 * into a long.
 */
package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ConfigData;

/** Key/value settings of the signed-in user, among them the message sync cursors. */
public class ConfigDataDAO {
    private static final String KEY_MSG_READ_ID = "key_msg_read_id";
    private static final String KEY_GROUP_READ_ID = "key_group_read_id_";

    public static void saveOrUpdate(ConfigData data) {
        IMDBHelper helper = IMDBHelper.getInstance();
        ConfigData old = query(data.key);
        if (old == null) {
            helper.insert(data);
        } else {
            data.rowid = old.rowid;
            helper.update(data, old.rowid);
        }
    }

    /**
     * Example: gid 42 with msgId 1005 stores "1005" under key_group_read_id_42.
     */
    public static void saveOrUpdate(long gid, long msgId) {
        ConfigData data = new ConfigData();
        data.key = KEY_GROUP_READ_ID + gid;
        data.value = String.valueOf(msgId);
        saveOrUpdate(data);
    }

    /** The last one-to-one message id fetched, 0 before the first fetch. */
    public static long queryClientReadId() {
        return queryLong(KEY_MSG_READ_ID);
    }

    public static long queryGroupReadId(long gid) {
        return queryLong(KEY_GROUP_READ_ID + gid);
    }

    private static ConfigData query(String key) {
        return IMDBHelper.getInstance().query(ConfigData.class, "key=?", new String[]{key}, null);
    }

    private static long queryLong(String key) {
        ConfigData data = query(key);
        // A missing row or null value counts as 0. A non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        return data == null || data.value == null ? 0 : Long.parseLong(data.value);
    }
}
