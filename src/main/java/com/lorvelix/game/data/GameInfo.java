package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.RoomInfo;

/**
 * The room and the current user, sent to the scene when a round starts.
 */
public class GameInfo extends Action {
    public RoomInfo room_info;
    public UserInfo user_info;
}
