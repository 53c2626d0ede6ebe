/*
 * Requests nearby place data for a coordinate from the map service and reports the response to a
 * caller-supplied callback through RequestManager.
 */
package com.lorvelix.network.http.data;

import okhttp3.ResponseBody;

import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.url.UrlConfig;

import java.util.LinkedHashMap;

import retrofit2.Call;

/**
 *
 * 地图请求.
 */
public class MapApi extends CostBaseResult {

    /**
     * Per-instance proxy, rebuilt on every construction rather than shared.
     */
    private com.lorvelix.network.http.api.ApiDefinitions.MapApi service;

    public MapApi() {
        service = RestUtility.createService(UrlConfig.getMapUrl(), com.lorvelix.network.http.api.ApiDefinitions.MapApi.class, -1L, false);
    }
    /**
     * 获取附近位置
     */
    public void getNearbyPlaces(Double Latitude, Double Longitude, com.lorvelix.callback.RequestCallback requestCallback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("ak", "YOUR_BAIDU_MAP_AK");
        map.put("output", "json");
        // Latitude comes first, so 31.2 and 121.5 give "31.2,121.5". A null Double becomes the
        // text "null".
        map.put("location", Latitude+","+Longitude);
        Call<ResponseBody> call = service.geocode(map);
        // The callback is installed as it is, without a CommonNetWorkListener wrapper. The method
        // returns nothing, so the caller cannot cancel the Call.
        setOnNetworkListener(requestCallback);
        RequestManager.getInstance().request(this, call);
    }
}
