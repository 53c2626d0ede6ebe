package com.lorvelix.db.bean;

/** Chat background of one conversation (chat_type 0 one-to-one, 1 group). */
public class ChatBg {
    public long rowid;
    public int chat_type;
    public String chat_id;
    public String chat_bg;
    public String bg_owner;
}
