package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;

import java.util.List;

/**
 * The room's state from the game socket: players (seatNum from 1, 0 = no seat), visitors, the
 * owner's jid, the current game and whether a round is running (gameState 1). allList is filled by
 * the app.
 */
public class SeatInfo {
    public String gameId;
    public String roomJid;
    public int gameState;
    public int seatMax;
    public int seatOpen;
    public int totalCount;
    public List<UserInfo> playerList;
    public List<UserInfo> visitorList;
    public transient List<UserInfo> allList;
}
