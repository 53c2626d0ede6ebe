/*
 * Flattens a user, a group or a mailbox into one call entry tagged TYPE_USER or TYPE_GROUP.
 * fromUser and fromMailBox copy all five fields, while fromGroup sets only the type, id and
 * nickname.
 */
package com.lorvelix.game.data;

import android.text.TextUtils;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.Group;

public class CallInfo {

    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;

    public int call_type;
    public String avatar;
    public String call_id;
    public String nickname;
    public String gender;

    public static CallInfo fromUser(UserInfo userInfo) {
        CallInfo info = new CallInfo();
        info.call_type = TYPE_USER;
        info.avatar = userInfo.avatar;
        info.call_id = userInfo.jid;
        info.nickname = userInfo.nickname;
        info.gender = userInfo.gender;
        return info;
    }

    public static CallInfo fromGroup(Group group) {
        CallInfo info = new CallInfo();
        info.call_type = TYPE_GROUP;
        info.call_id = String.valueOf(group.groupId);
        // The nickname takes name, or else defaultName, cut at the first backslash, e.g.
        // "Team\abc" becomes "Team"; when both are empty it is "". Any exception is printed, and
        // the partly filled info is still returned.
        try {
            if (!TextUtils.isEmpty(group.name)) {
                if (group.name.contains("\\")) {
                    info.nickname = group.name.substring(0, group.name.indexOf("\\"));
                } else {
                    info.nickname = group.name;
                }
            } else if (!TextUtils.isEmpty(group.defaultName)) {
                if (group.defaultName.contains("\\")) {
                    info.nickname = group.defaultName.substring(0, group.defaultName.indexOf("\\"));
                } else {
                    info.nickname = group.defaultName;
                }
            }
            if (info.nickname == null) {
                info.nickname = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static CallInfo fromMailBox(MailBox mailBox) {
        CallInfo info = new CallInfo();
        // mail_type 0 gives TYPE_USER, and any other value gives TYPE_GROUP.
        info.call_type = mailBox.mail_type == 0 ? TYPE_USER : TYPE_GROUP;
        info.call_id = mailBox.mail_id;
        info.nickname = mailBox.name;
        info.avatar = mailBox.icon;
        info.gender = mailBox.gender;
        return info;
    }
}
