/*
 * Asks WerewolfRoomApi at the home URL for one page of a room's followers and passes the call to
 * the inherited send, which reports a RoomFansResult.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.RoomFansResult;
import com.lorvelix.url.UrlConfig;

import retrofit2.Call;

/**
 * Pages of a room's followers.
 */
public class RoomFansRequest extends CostBaseResult {
    private final ApiDefinitions.WerewolfRoomApi service =
            RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.WerewolfRoomApi.class);

    /**
     * offset and limit pass through unchanged, so any paging arithmetic belongs to the caller.
     */
    public Call getRoomFans(long roomId, int offset, int limit, NetCallback<RoomFansResult, String> callback) {
        return send(service.getRoomFollowers(roomId, offset, limit), callback, RoomFansResult.class);
    }
}
