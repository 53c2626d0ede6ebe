/*
 * Exchanges a WeChat authorization code for an access token, or refreshes one, and parses each
 * reply into WXTokenInfo.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.url.UrlConfig;

/**
 * Weixin Api
 */
public class WeixinApi extends CostBaseResult {

    /**
     * Unlike the other Api classes, each instance builds its own service against the WeChat
     * base URL.
     */
    private com.lorvelix.network.http.api.ApiDefinitions.WeixinApi service;

    public WeixinApi() {
        service = RestUtility.createService(UrlConfig.getWeixinUrl(), com.lorvelix.network.http.api.ApiDefinitions.WeixinApi.class);
    }

    /**
     * The listener is installed before the Call is created and queued. The method returns nothing,
     * so the caller gets the result only through the callback.
     */
    public void getWeixinToken(String code, NetCallback<WXTokenInfo, String> callback){
        setOnNetworkListener(new CommonNetWorkListener<WXTokenInfo, String>(callback, WXTokenInfo.class, String.class));
        RequestManager.getInstance().request(this, service.getAccessToken(code));
    }

    /**
     * Same flow as getWeixinToken, with the refresh token as the only argument to
     * refreshAccessToken.
     */
    public void refreshWeixinToken(String refreshToken, NetCallback<WXTokenInfo, String> callback){
        setOnNetworkListener(new CommonNetWorkListener<WXTokenInfo, String>(callback, WXTokenInfo.class, String.class));
        RequestManager.getInstance().request(this, service.refreshAccessToken(refreshToken));
    }
}
