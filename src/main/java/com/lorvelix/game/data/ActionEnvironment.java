/*
 * Gson maps the JSON keys jid, room_id, is_test and is_mute onto these fields, while the other
 * fields match their keys by field name.
 */
package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.SUserInfo;
import com.google.gson.annotations.SerializedName;

public class ActionEnvironment extends Action {

    public int enter_mode;
    @SerializedName("jid")
    public String jid;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("is_test")
    public int isDebug;
    @SerializedName("is_mute")
    public int isMute;

    public SUserInfo user_info;
    public RoomInfo room_info;
}
