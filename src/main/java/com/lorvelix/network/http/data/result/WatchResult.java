/*
 * Result holding a count, totalcount, and a list of WatchRoomInfo rooms.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.ArrayList;

public class WatchResult extends BaseResult {
    public int totalcount;

    public ArrayList<WatchRoomInfo> room_list;
}
