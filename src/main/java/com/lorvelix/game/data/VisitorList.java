package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;

import java.util.List;

/**
 * The room's audience, as answered by the game socket.
 */
public class VisitorList {
    public List<UserInfo> vistorList;
}
