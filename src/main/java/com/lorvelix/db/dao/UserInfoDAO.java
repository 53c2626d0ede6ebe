/*
 * Upserts profiles by jid: a save looks the jid up and then inserts, or overwrites that row after
 * copying its rowid into info.
 */
package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.UserInfo;

/** Profiles of the users met in chats, by jid. */
public class UserInfoDAO {

    public static void saveOrUpdate(UserInfo info) {
        UserInfo old = queryUserInfoByJid(info.jid);
        if (old == null) {
            IMDBHelper.getInstance().insert(info);
        } else {
            info.rowid = old.rowid;
            IMDBHelper.getInstance().update(info, old.rowid);
        }
    }

    public static UserInfo queryUserInfoByJid(String jid) {
        return IMDBHelper.getInstance().query(UserInfo.class, "jid=?", new String[]{jid}, null);
    }
}
