/*
 * Stores one chat background per chat_id and chat_type pair by looking it up first, then inserting
 * or overwriting it.
 */
package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ChatBg;

/** Chat backgrounds per conversation. */
public class ChatBgDAO {

    /**
     * Returns the new row id from insert, or the existing rowid, which is also copied into bg.
     */
    public static long saveOrUpdate(ChatBg bg) {
        IMDBHelper helper = IMDBHelper.getInstance();
        ChatBg old = queryByMailIdType(bg.chat_id, bg.chat_type);
        if (old == null) {
            return helper.insert(bg);
        }
        bg.rowid = old.rowid;
        helper.update(bg, old.rowid);
        return old.rowid;
    }

    public static ChatBg queryByMailIdType(String chatId, int chatType) {
        return IMDBHelper.getInstance().query(ChatBg.class, "chat_id=? AND chat_type=?",
                new String[]{chatId, String.valueOf(chatType)}, null);
    }
}
