/*
 * One admirer summary: jid, nickname, avatar, total charm from total_charm, and per-gift figures
 * from gift_stat as ReceiveGift entries.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoverDetail {
    public String jid;
    public String nickname;
    public String avatar;// 头像
    @SerializedName("total_charm")
    public int totalCharm;
    @SerializedName("gift_stat")
    public ArrayList<ReceiveGift> gifts;
}
