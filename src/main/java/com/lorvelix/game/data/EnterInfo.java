/*
 * Action carrying an enter mode, room and user tokens, and an SUserInfo.
 */
package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.SUserInfo;

public class EnterInfo extends Action {

    public int enter_mode;
    public String room_token;
    public String user_token;
    public SUserInfo userinfo;

}
