/*
 * Group member profile that extends UserInfo with a group id, company and building names, and an
 * admin_priv bit mask. The two permission checks read that mask.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupMember extends UserInfo implements Serializable {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("company_name")
    public String companyName;//公司名称

    @SerializedName("build_name")
    public String buildName;//楼栋的名称

    @SerializedName("admin_priv")
    public int adminPriv;

    /**
     * Tests bit value 1 of adminPriv; for example, adminPriv 3 has both bits, so this check and
     * hasKickPriv both return true.
     */
    public boolean hasInvitePriv(){
        return (adminPriv & 1) == 1;
    }

    /**
     * Tests bit value 2; adminPriv 1 gives false here but true in hasInvitePriv.
     */
    public boolean hasKickPriv(){
        return (adminPriv & 2) == 2;
    }

    /**
     * Copies only jid, avatar, nickname and message_box; a null info leaves the member unchanged.
     */
    public void fromUserInfo(UserInfo info) {
        if (info != null) {
            jid = info.jid;
            avatar = info.avatar;
            nickname = info.nickname;
            message_box = info.message_box;
        }
    }
}
