/*
 * Builds goods calls against the lobby URL through TradeGoodsApi and hands each one, with its
 * callback and response class, to the send inherited from CostBaseResult, returning the Call that
 * send gives back.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.GroupWareResult;
import com.lorvelix.network.http.data.result.WareChannelsResult;
import com.lorvelix.url.UrlConfig;

import retrofit2.Call;

/**
 * Goods shared in a group, and the goods channels.
 */
public class GroupWareRequest extends CostBaseResult {
    private final ApiDefinitions.TradeGoodsApi service =
            RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.TradeGoodsApi.class);

    /**
     * groupId, type and page pass to getGoodsGroup unchanged, and the answer is read as
     * GroupWareResult.
     */
    public Call getGroupWares(long groupId, int type, int page, NetCallback<GroupWareResult, String> callback) {
        return send(service.getGoodsGroup(groupId, type, page), callback, GroupWareResult.class);
    }

    public Call getWareChannels(NetCallback<WareChannelsResult, String> callback) {
        return send(service.getChannels(), callback, WareChannelsResult.class);
    }
}
