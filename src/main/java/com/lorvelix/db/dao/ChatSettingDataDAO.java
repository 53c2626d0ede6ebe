/*
 * Reads and upserts the settings row of one conversation, keyed by chat_id and chat_type; only the
 * mute flag is written here.
 */
package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ChatSettingData;

/** Per-conversation settings (type 0 friend, 1 group); receive_notify 1 means muted. */
public class ChatSettingDataDAO {

    public static ChatSettingData getChatSettingData(String chatId, int chatType) {
        return IMDBHelper.getInstance().query(ChatSettingData.class, "chat_id=? AND chat_type=?",
                new String[]{chatId, String.valueOf(chatType)}, null);
    }

    /**
     * Without a row this inserts one holding only id, type and flag; otherwise it changes
     * receive_notify on the row just read and writes it back by rowid, so the other columns keep
     * their stored values.
     */
    public static void saveOrUpdateMute(String chatId, int chatType, int mute) {
        ChatSettingData data = getChatSettingData(chatId, chatType);
        if (data == null) {
            data = new ChatSettingData();
            data.chat_id = chatId;
            data.chat_type = chatType;
            data.receive_notify = mute;
            IMDBHelper.getInstance().insert(data);
        } else {
            data.receive_notify = mute;
            IMDBHelper.getInstance().update(data, data.rowid);
        }
    }
}
