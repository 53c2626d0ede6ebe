/*
 * Kick-out notice for a room, mapped by Gson to snake_case keys through the annotations; type and
 * kickMsg use their field names as keys, and type defaults to TYPE_NORMAL.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class KickoutMsg {

    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_SERVER = 1;

    public byte type = TYPE_NORMAL;
    @SerializedName("cost_money")
    public int costMoney;
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("from_jid")
    public String fromJid;
    @SerializedName("from_nickname")
    public String fromNickName;
    @SerializedName("out_jid")
    public String outJid;
    @SerializedName("out_nickname")
    public String outNickName;
    public String kickMsg;

}
