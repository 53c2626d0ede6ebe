/*
 * Invite response combining the InviteDetail summary, the invited users as SUserInfo, the
 * account's UserInfo and the reward rules. Its keys match the field names, such as rewardinfo.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;

import java.util.ArrayList;

public class InviteSucResult extends BaseResult {
    public InviteDetail my_award_detail;
    public ArrayList<SUserInfo> invite_user_list;
    public UserInfo account_info;

    public InviteRewardInfo rewardinfo;

}
