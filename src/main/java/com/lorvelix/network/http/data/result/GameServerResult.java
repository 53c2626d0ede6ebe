/*
 * Response pairing a GameServer with a RoomInfo, plus isfocus as an int flag. game_name has no
 * SerializedName, so Gson reads it from a key of the same name.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameServerResult extends BaseResult implements Serializable {

    @SerializedName("game_server")
    public GameServer game_server;

    @SerializedName("room_info")
    public RoomInfo roomInfo;

    @SerializedName("isfocus")
    public int isFocus;

    public String game_name;
}
