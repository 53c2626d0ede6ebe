package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;

import java.io.Serializable;

/** A post of the photo feed: its author (jid, userInfo) and the image key res. */
public class Moment implements Serializable {
    public String moment_id;
    public String jid;
    public String res;
    public String thumbnail;
    public UserInfo userInfo;
}
