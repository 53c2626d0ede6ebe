package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.MailBox;

import java.util.List;

/** The conversation list: one row per (mail_id, mail_type), type 0 a user, 1 a group. */
public class MailBoxDAO {
    private static final String KEY = "mail_id=? AND mail_type=?";

    private static String[] key(String mailId, int mailType) {
        return new String[]{mailId, String.valueOf(mailType)};
    }

    /**
     * Writes the conversation's last message. For a user unread adds to the stored count (1 per
     * message received, 0 for own); for a group it is the count the group engine worked out.
     * A missing name or icon keeps the stored one.
     */
    public static long saveOrUpdate(MailBox box, int unread) {
        IMDBHelper helper = IMDBHelper.getInstance();
        MailBox old = queryByMailIdType(box.mail_id, box.mail_type);
        if (old == null) {
            box.unread = unread;
            return helper.insert(box);
        }
        box.unread = box.mail_type == 1 ? unread : old.unread + unread;
        if (TextUtils.isEmpty(box.name)) {
            box.name = old.name;
        }
        if (TextUtils.isEmpty(box.icon)) {
            box.icon = old.icon;
        }
        if (TextUtils.isEmpty(box.gender)) {
            box.gender = old.gender;
        }
        box.rowid = old.rowid;
        helper.update(box, old.rowid);
        return old.rowid;
    }

    /** The send outcome of the conversation's last message (rowid); a time of 0 keeps the time. */
    public static void updateInfo(String mailId, int mailType, long rowid, long time, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        if (time > 0) {
            values.put("_time", time);
        }
        IMDBHelper.getInstance().update(MailBox.class, values, KEY + " AND msg_id=?",
                new String[]{mailId, String.valueOf(mailType), String.valueOf(rowid)});
    }

    public static void updateState(String uuid, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        IMDBHelper.getInstance().update(MailBox.class, values, "msg_uuid=?", new String[]{uuid});
    }

    public static void updateUnread(String mailId, int mailType, int unread) {
        update(mailId, mailType, "unread", String.valueOf(unread));
    }

    public static void updateAvatar(String mailId, int mailType, String icon) {
        update(mailId, mailType, "icon", icon);
    }

    public static void updateName(String mailId, int mailType, String name) {
        update(mailId, mailType, "name", name);
    }

    private static void update(String mailId, int mailType, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        IMDBHelper.getInstance().update(MailBox.class, values, KEY, key(mailId, mailType));
    }

    public static void deleteMailBox(String mailId, int mailType) {
        IMDBHelper.getInstance().delete(MailBox.class, KEY, key(mailId, mailType));
    }

    public static MailBox queryByMailIdType(String mailId, int mailType) {
        return IMDBHelper.getInstance().query(MailBox.class, KEY, key(mailId, mailType), null);
    }

    /** All conversations, latest first. */
    public static List<MailBox> queryMailBoxList() {
        return IMDBHelper.getInstance().queryAll(MailBox.class, null, null, "_time desc", null);
    }

    public static int getUnreadCount() {
        return (int) IMDBHelper.getInstance().queryLong("SELECT SUM(unread) FROM MailBox", null);
    }

    public static int queryGroupUnReadCount(long gid) {
        return (int) IMDBHelper.getInstance().queryLong("SELECT unread FROM MailBox WHERE " + KEY,
                key(String.valueOf(gid), 1));
    }
}
