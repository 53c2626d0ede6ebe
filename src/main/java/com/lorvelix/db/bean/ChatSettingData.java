package com.lorvelix.db.bean;

/** Settings of one conversation (type 0 friend, 1 group). */
public class ChatSettingData {
    public long rowid;
    public String chat_id;
    public int chat_type;
    public int receive_notify;
}
