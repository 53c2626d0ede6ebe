package com.lorvelix.db.bean;

import com.lorvelix.entity.GoodsMsg;

import java.io.Serializable;

/** A stored system or goods notification; mGoodsMsg is msg_body parsed, not a column. */
public class BaseNotifyMsg implements Serializable {
    public long rowid;
    public long msg_id;
    public int msg_type;
    public String msg_body;
    public long _time;
    public int process_state;
    public int is_read;
    public GoodsMsg mGoodsMsg;
}
