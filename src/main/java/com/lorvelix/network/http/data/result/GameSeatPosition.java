package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;

/**
 * A seat of the game room: state -1 empty, 1 seated, 2 ready.
 */
public class GameSeatPosition {
    public int state = -1;
    public UserInfo userInfo;
}
