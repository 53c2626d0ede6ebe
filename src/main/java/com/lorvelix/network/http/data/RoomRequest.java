/*
 * Offers one shared instance that asks the home URL, through a generic UrlApi GET, what kicking a
 * roommate costs, and passes that call to the inherited send.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.KickRoommateCostResult;
import com.lorvelix.url.UrlConfig;

import java.util.Collections;

import retrofit2.Call;

/**
 * Room owner queries, e.g. what kicking a roommate would cost.
 */
public class RoomRequest extends CostBaseResult {
    /**
     * Built eagerly when the class loads, so its service is created at that point too.
     */
    private static final RoomRequest INSTANCE = new RoomRequest();
    private final ApiDefinitions.UrlApi service =
            RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.UrlApi.class);

    public static RoomRequest getInstance() {
        return INSTANCE;
    }

    public Call getKickRoommateCost(String jid, NetCallback<KickRoommateCostResult, String> callback) {
        // jid is joined to the query string as given, and no extra headers are sent; for example,
        // jid abc yields /api/werewolf/room/kickcost?jid=abc.
        return send(service.getUrl("/api/werewolf/room/kickcost?jid=" + jid, Collections.<String, String>emptyMap()), callback, KickRoommateCostResult.class);
    }
}
