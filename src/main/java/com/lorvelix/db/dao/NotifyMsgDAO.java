/*
 * Stores notifications once per msg_id, then counts, pages, marks read, updates or deletes them,
 * most often filtered by a set of msg_type values. typeIn builds the IN clause of placeholders and
 * args builds its argument array. Both must come from the same types array, so placeholders and
 * values line up in order.
 */
package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.BaseNotifyMsg;

import java.util.List;

/** System and goods notifications; is_read 0 until the list of their types is opened. */
public class NotifyMsgDAO {

    /** Stores a notification once per msg_id; returns false when it was already there. */
    public boolean save(BaseNotifyMsg msg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        if (helper.query(BaseNotifyMsg.class, "msg_id=?", new String[]{String.valueOf(msg.msg_id)}, null) != null) {
            return false;
        }
        helper.insert(msg);
        return true;
    }

    public int queryMsgCountByMsgTypesAndState(int[] types, boolean read) {
        // The read flag goes after the type values, matching the is_read placeholder that follows
        // the IN clause.
        String[] args = args(types, read ? "1" : "0");
        return (int) IMDBHelper.getInstance().queryLong("SELECT COUNT(*) FROM BaseNotifyMsg WHERE "
                + typeIn(types) + " AND is_read=?", args);
    }

    public void updateReadStateByMstTypes(int[] types) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        IMDBHelper.getInstance().update(BaseNotifyMsg.class, values, typeIn(types), args(types, null));
    }

    /** A page of the notifications of these types, newest first. */
    public List<BaseNotifyMsg> queryMsgList(int[] types, int offset, int limit) {
        // The limit string uses SQLite's "offset, count" form; offset 20 with limit 10 gives rows
        // 21 to 30 of the newest-first order.
        return IMDBHelper.getInstance().queryAll(BaseNotifyMsg.class, typeIn(types), args(types, null),
                "_id desc", offset + ", " + limit);
    }

    public void delete(long msgId) {
        IMDBHelper.getInstance().delete(BaseNotifyMsg.class, "msg_id=?", new String[]{String.valueOf(msgId)});
    }

    public void updateProcessState(long msgId, int state) {
        ContentValues values = new ContentValues();
        values.put("process_state", state);
        IMDBHelper.getInstance().update(BaseNotifyMsg.class, values, "msg_id=?", new String[]{String.valueOf(msgId)});
    }

    private static String typeIn(int[] types) {
        // Example: types {3,5,7} gives "msg_type IN (?,?,?)".
        StringBuilder sb = new StringBuilder("msg_type IN (");
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    private static String[] args(int[] types, String extra) {
        // There is one slot per type, plus one when extra is given; {3,5} with "0" gives
        // {"3","5","0"}.
        String[] args = new String[types.length + (extra == null ? 0 : 1)];
        for (int i = 0; i < types.length; i++) {
            args[i] = String.valueOf(types[i]);
        }
        if (extra != null) {
            args[types.length] = extra;
        }
        return args;
    }
}
