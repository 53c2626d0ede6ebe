/*
 * One received-gift entry: count, charm, time, sender jid from from_jid, gift id, jid, icon, name,
 * and nickname from the nickname key.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class ReceiveGift {
    public int count;
    public int charm;

    public String ctime;
    @SerializedName("from_jid")
    public String fromJid;
    @SerializedName("gift_id")
    public int giftId;
    public String jid;
    public String icon;
    public String name;
    @SerializedName("nickname")
    public String nickName;

}
