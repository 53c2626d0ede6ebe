package com.lorvelix.db.bean;

/** One row of the group message table; jid is the sender. */
public class QdGroupMsg extends QdBaseMsg {
    public long gid;
    public int gstat;
}
