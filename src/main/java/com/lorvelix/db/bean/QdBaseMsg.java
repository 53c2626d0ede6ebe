package com.lorvelix.db.bean;

import java.io.Serializable;

/**
 * Columns shared by the one-to-one and group message tables. rowid is the table's _id;
 * direct: 0 sent by me, 1 received; stat: 0 sending, 1 sent, 2 failed, 3 received, 4 read,
 * -1 placeholder for a missing group message id.
 */
public class QdBaseMsg implements Serializable {
    public long rowid;
    public String msgid;
    public String msg_uuid;
    public String jid;
    public int msgtype;
    public String content;
    public String reserve;
    public int direct;
    public int stat;
    public long _time;
    public String group_id;
}
