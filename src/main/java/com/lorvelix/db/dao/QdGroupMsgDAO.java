package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.entity.SaveRet;

import java.util.List;

/** Group messages; a row with stat -1 stands for a message id not fetched yet. */
public class QdGroupMsgDAO {

    /** Inserts the message, or fills the placeholder row of its id; an existing message is kept. */
    public static SaveRet save(QdGroupMsg msg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        String[] key = {String.valueOf(msg.gid), msg.msgid};
        QdGroupMsg old = helper.query(QdGroupMsg.class, "gid=? AND msgid=? AND stat=-1", key, null);
        if (old != null) {
            msg.rowid = old.rowid;
            helper.update(msg, old.rowid);
            return new SaveRet(old.rowid, true);
        }
        old = queryByMsgId(msg.gid, msg.msgid, msg.direct);
        if (old != null) {
            msg.rowid = old.rowid;
            return new SaveRet(old.rowid, false);
        }
        return new SaveRet(helper.insert(msg), true);
    }

    public static QdGroupMsg queryByMsgId(long gid, String msgid, int direct) {
        return IMDBHelper.getInstance().query(QdGroupMsg.class, "gid=? AND msgid=? AND direct=?",
                new String[]{String.valueOf(gid), msgid, String.valueOf(direct)}, null);
    }

    /** A message of a history page: replaces the row of its id, or is inserted. */
    public static void updateHistory(QdGroupMsg msg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        QdGroupMsg old = helper.query(QdGroupMsg.class, "gid=? AND msgid=?",
                new String[]{String.valueOf(msg.gid), msg.msgid}, null);
        if (old != null) {
            msg.rowid = old.rowid;
            helper.update(msg, old.rowid);
        } else {
            helper.insert(msg);
        }
    }

    /** The send outcome; a time of 0 or less keeps the local time. */
    public static void updateMsgStatus(long rowid, int stat, long time) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        if (time > 0) {
            values.put("_time", time);
        }
        IMDBHelper.getInstance().update(QdGroupMsg.class, values, "_id=?", new String[]{String.valueOf(rowid)});
    }

    /** Received group messages not read yet become read. */
    public static void updateReaded() {
        ContentValues values = new ContentValues();
        values.put("stat", 4);
        IMDBHelper.getInstance().update(QdGroupMsg.class, values, "direct=1 AND stat=3", null);
    }

    /** A page of the group's messages, newest first. */
    public static List<QdGroupMsg> queryMsgList(long gid, int offset, int limit) {
        return IMDBHelper.getInstance().queryAll(QdGroupMsg.class, "gid=?", new String[]{String.valueOf(gid)},
                "_id desc", offset + ", " + limit);
    }

    public static void deleteMsgByGid(long gid) {
        IMDBHelper.getInstance().delete(QdGroupMsg.class, "gid=?", new String[]{String.valueOf(gid)});
    }
}
