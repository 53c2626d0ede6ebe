package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.WatchResult;
import com.lorvelix.url.UrlConfig;

import retrofit2.Call;

/**
 * Room calls: rent a room, follow it, edit it, list rooms to watch.
 */
public class GameRoomApi2 extends CostBaseResult {
    private static ApiDefinitions.WerewolfRoomApi service;

    public GameRoomApi2() {
        synchronized (GameRoomApi2.class) {
            if (service == null) {
                service = RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.WerewolfRoomApi.class);
            }
        }
    }

    public Call createRoom(String type, String pwd, String name, NetCallback<GameServerResult, String> callback) {
        return send(service.rentRoom(jsonBody("type", type, "pwd", pwd, "name", name)), callback, GameServerResult.class);
    }

    public Call recreateRoom(String gameId, String roomId, String pwd, NetCallback<GameServerResult, String> callback) {
        return send(service.rentRoom(jsonBody("game_id", gameId, "room_id", roomId, "pwd", pwd)), callback, GameServerResult.class);
    }

    public Call followRoom(long roomId, NetCallback<BaseResult, String> callback) {
        return send(service.focusRoom(jsonBody("room_id", roomId)), callback, BaseResult.class);
    }

    public Call unfollowRoom(long roomId, NetCallback<BaseResult, String> callback) {
        return send(service.unfocusRoom(jsonBody("room_id", roomId)), callback, BaseResult.class);
    }

    public Call updateRoomField(String roomId, String key, String value, NetCallback<BaseResult, String> callback) {
        return send(service.updateRoom(jsonBody("room_id", roomId, key, value)), callback, BaseResult.class);
    }

    public Call updateRoomFields(String roomId, String[] keys, String[] values, NetCallback<BaseResult, String> callback) {
        Object[] pairs = new Object[keys.length * 2 + 2];
        pairs[0] = "room_id";
        pairs[1] = roomId;
        for (int i = 0; i < keys.length; i++) {
            pairs[i * 2 + 2] = keys[i];
            pairs[i * 2 + 3] = values[i];
        }
        return send(service.updateRoom(jsonBody(pairs)), callback, BaseResult.class);
    }

    public Call getWatchRooms(int type, int offset, int limit, NetCallback<WatchResult, String> callback) {
        return send(service.getRoomList(type, offset, limit), callback, WatchResult.class);
    }
}
