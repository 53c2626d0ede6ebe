/*
 * One room entry in a WatchResult: its ids, icon, name, note texts, online count, seat limit and
 * listed users.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;

import java.util.ArrayList;

public class WatchRoomInfo {
    public long room_id;

    public int game_id;

    public String icon;

    public String name;

    public int online_total;

    public int seat_max;

    public String tip;

    public String memo;

    public ArrayList<UserInfo> user_list;
}
