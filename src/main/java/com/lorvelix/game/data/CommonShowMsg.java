package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.SUserInfo;

/**
 * A chat line in the room, as sent on and received from the game socket.
 */
public class CommonShowMsg {
    public int chatType;
    public ChatBody chatBody;
    public SUserInfo userInfo;

    public static class ChatBody {
        public String text;
    }
}
