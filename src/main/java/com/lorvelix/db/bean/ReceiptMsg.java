package com.lorvelix.db.bean;

/** A read receipt waiting for the server's ack. */
public class ReceiptMsg {
    public long rowid;
    public String _content;
    public String _reserve;
    public String _jid;
    public String _uuid;
    public int _msgtype;
}
