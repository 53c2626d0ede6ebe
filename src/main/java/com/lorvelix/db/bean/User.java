package com.lorvelix.db.bean;

import java.io.Serializable;

/** The login account as the server returns it; userPwd is kept on the device only. */
public class User implements Serializable {
    public String jid;
    public String username;
    public String mobile;
    public String pwd;
    public String userPwd;
    public String third_uuid;
    public String third_avatar;
    public int level;
    public int degree;

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /** mobile is stored as the 4-digit country code ("0086") followed by the number. */
    public String getMobileNoRegion() {
        if (mobile != null && mobile.length() > 4) {
            return mobile.substring(4);
        }
        return mobile;
    }
}
