/*
 * room_list holds a RoomInfoListResult, whose infos field holds the rooms.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * Rooms wrapped under room_list.
 */
public class RoomResponseData extends BaseResult {
    public RoomInfoListResult room_list;
}
