/*
 * Result of sending a gift: how much was spent, charm and flower gains, whether a friend was
 * added, the chat peer and system messages.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class SendGiftResult extends BaseResult {
    public int spend;
    public int increase_charm;//增加的女神认证魅力值
    public int addfriend;//是否增加好友
    public UserInfo userinfo; //聊天对象信息, 为空表示没有这个用户,
    public int flowers;//增 加鲜花数(0表示没有增加)
    /**
     * Filled from the JSON key system_msg, not from the field name.
     */
    @SerializedName("system_msg")
    public String[] sysMsg;
}
