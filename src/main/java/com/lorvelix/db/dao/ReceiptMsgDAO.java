/*
 * Saves a pending receipt once per _jid and _uuid pair, overwriting a repeat in place, and deletes
 * it by row id.
 */
package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ReceiptMsg;

/** Read receipts not yet acked by the server. */
public class ReceiptMsgDAO {

    /**
     * Returns the new row id, or the existing one, which is also copied into msg.
     */
    public static long saveOrUpdate(ReceiptMsg msg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        ReceiptMsg old = helper.query(ReceiptMsg.class, "_jid=? AND _uuid=?", new String[]{msg._jid, msg._uuid}, null);
        if (old == null) {
            return helper.insert(msg);
        }
        msg.rowid = old.rowid;
        helper.update(msg, old.rowid);
        return old.rowid;
    }

    public static void delete(long rowid) {
        IMDBHelper.getInstance().delete(ReceiptMsg.class, "_id=?", new String[]{String.valueOf(rowid)});
    }
}
