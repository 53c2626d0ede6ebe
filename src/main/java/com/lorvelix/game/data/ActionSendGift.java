/*
 * Gson maps the JSON keys receiver and gift_info onto a UserInfo and a GiftInfo.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class ActionSendGift extends Action{
    @SerializedName("receiver")
    public UserInfo userInfo;
    @SerializedName("gift_info")
    public GiftInfo giftInfo;
}
