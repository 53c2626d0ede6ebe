/*
 * Data holder for one conversation-list row, written by MailBoxDAO, which upserts it, merges
 * unread counts and updates stat by msg_id or msg_uuid.
 */
package com.lorvelix.db.bean;

import java.io.Serializable;

/** A conversation list entry, keyed by mail_id and mail_type (0 one-to-one, 1 group). */
public class MailBox implements Serializable {
    public long rowid;
    public String mail_id;
    public int mail_type;
    public String name;
    public String icon;
    public String gender;
    public int vip;
    public int vvip;
    public String body;
    /**
     * MailBoxDAO.updateInfo matches this against the rowid of the conversation's last message.
     */
    public long msg_id;
    public String msg_uuid;
    public int msg_type;
    public int stat;
    public int unread;
    public long _time;
    public String from_nick;
    public long curr_room;
    public long own_room;
}
