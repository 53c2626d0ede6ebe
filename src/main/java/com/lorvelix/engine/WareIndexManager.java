/*
 * Sends the goods-list request for a tab and remembers that tab for getCurrentTab. One WareRequest
 * holds the API service, built the first time it is needed. Each call sets page and event, adds
 * company_id only for the company tab, and picks the endpoint and result class by tab before
 * passing the callback to send.
 */
package com.lorvelix.engine;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.WareBuildResult;
import com.lorvelix.network.http.data.result.WareCompanyResult;
import com.lorvelix.url.UrlConfig;

import java.util.LinkedHashMap;

/**
 * The goods index: the tab last asked for (4 build, 5 company, 6 friends) and its ware pages.
 */
public class WareIndexManager {
    private static final WareIndexManager instance = new WareIndexManager();
    /**
     * Shared by every call, so its lazily built service is made once and then reused.
     */
    private final WareRequest request = new WareRequest();
    /**
     * Starts at 4, the build tab, until the first requestWares call.
     */
    private volatile int currentTab = 4;

    public static WareIndexManager getInstance() {
        return instance;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void requestWares(int tab, int companyId, int event, int page, NetCallback callback) {
        // The tab is stored before the request is sent, so it changes even if the request later
        // fails.
        currentTab = tab;
        request.wares(tab, companyId, event, page, callback);
    }

    private static class WareRequest extends CostBaseResult {
        private ApiDefinitions.TradeGoodsApi service;

        @SuppressWarnings("unchecked")
        void wares(int tab, int companyId, int event, int page, NetCallback callback) {
            // Built on the first call and kept in the field for later ones.
            if (service == null) {
                service = RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.TradeGoodsApi.class);
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("page", String.valueOf(page));
            params.put("event", String.valueOf(event));
            // Any tab other than 4 or 5 falls to the friends endpoint: 6 does, and so would 7.
            if (tab == 4) {
                send(service.getBuildGoods(params), callback, WareBuildResult.class);
            } else if (tab == 5) {
                // Only the company tab sends company_id; for the other tabs the companyId argument
                // is ignored.
                params.put("company_id", String.valueOf(companyId));
                send(service.getCompanyGoods(params), callback, WareCompanyResult.class);
            } else {
                send(service.getFriendGoods(params), callback, BaseWareResult.class);
            }
        }
    }
}
