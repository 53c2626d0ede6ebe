package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.entity.SaveRet;

import java.util.Collections;
import java.util.List;

/** One-to-one messages. */
public class QdOneMsgDAO {

    /**
     * Inserts the message unless it is there already: a received one by its server id, an own one
     * by its uuid.
     */
    public static SaveRet save(QdOneMsg msg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        QdOneMsg old;
        if (msg.direct == 0 && !TextUtils.isEmpty(msg.msg_uuid)) {
            old = helper.query(QdOneMsg.class, "jid=? AND direct=? AND msg_uuid=?",
                    new String[]{msg.jid, String.valueOf(msg.direct), msg.msg_uuid}, null);
        } else {
            old = helper.query(QdOneMsg.class, "jid=? AND direct=? AND msgid=?",
                    new String[]{msg.jid, String.valueOf(msg.direct), msg.msgid}, null);
        }
        if (old != null) {
            msg.rowid = old.rowid;
            return new SaveRet(old.rowid, false);
        }
        return new SaveRet(helper.insert(msg), true);
    }

    /** The send outcome; a time of 0 or less keeps the local time. */
    public static void updateMsgStatus(long rowid, int stat, long time) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        if (time > 0) {
            values.put("_time", time);
        }
        IMDBHelper.getInstance().update(QdOneMsg.class, values, "_id=?", new String[]{String.valueOf(rowid)});
    }

    public static void updateMsgStatus(String uuid, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        IMDBHelper.getInstance().update(QdOneMsg.class, values, "msg_uuid=?", new String[]{uuid});
    }

    /** After a receipt for uuid was acked: received messages from jid up to it are read. */
    public static void updateCommonUnreaded(String jid, String uuid) {
        markRead(jid, uuid, 1, 3);
    }

    /** The peer read own messages up to uuid (a receipt with a time); returns the last rowid read. */
    public static long updateReceivedReaded(String jid, String uuid, int readTime) {
        return markRead(jid, uuid, 0, 1);
    }

    public static long updateCommonSend2Read(String jid, String uuid) {
        return markRead(jid, uuid, 0, 1);
    }

    /** Sets stat 4 on the messages of one side (direct) with stat from, up to the one with uuid. */
    private static long markRead(String jid, String uuid, int direct, int from) {
        IMDBHelper helper = IMDBHelper.getInstance();
        QdOneMsg last = helper.query(QdOneMsg.class, "jid=? AND direct=? AND msg_uuid=?",
                new String[]{jid, String.valueOf(direct), uuid}, null);
        if (last == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("stat", 4);
        helper.update(QdOneMsg.class, values, "jid=? AND direct=? AND stat=? AND _id<=?",
                new String[]{jid, String.valueOf(direct), String.valueOf(from), String.valueOf(last.rowid)});
        return last.rowid;
    }

    /** A page of the conversation counted from the newest, oldest first. */
    public static List<QdOneMsg> queryMsgList(String jid, int offset, int limit) {
        List<QdOneMsg> page = IMDBHelper.getInstance().queryAll(QdOneMsg.class, "jid=?", new String[]{jid},
                "_id desc", offset + ", " + limit);
        Collections.reverse(page);
        return page;
    }

    public static QdOneMsg queryLast(String jid) {
        return IMDBHelper.getInstance().query(QdOneMsg.class, "jid=?", new String[]{jid}, "_id desc");
    }

    public static void deleteMsgByRid(long rowid) {
        IMDBHelper.getInstance().delete(QdOneMsg.class, "_id=?", new String[]{String.valueOf(rowid)});
    }

    public static void deleteMsgByJid(String jid) {
        IMDBHelper.getInstance().delete(QdOneMsg.class, "jid=?", new String[]{jid});
    }
}
