/*
 * Holds a new room id and jid, read from the JSON keys new_room_id and new_room_jid.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class ReplayInfo {

    @SerializedName("new_room_id")
    public String newRoomId;
    @SerializedName("new_room_jid")
    public String newRoomJid;

    public ReplayInfo() {

    }


}
