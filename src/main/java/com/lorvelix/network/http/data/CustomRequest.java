package com.lorvelix.network.http.data;

import android.text.TextUtils;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.url.UrlConfig;

import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * A request the game scene asks the app to send for it; the raw answer goes back to the game.
 */
public class CustomRequest extends CostBaseResult {
    private final ApiDefinitions.UrlApi service =
            RestUtility.createService(UrlConfig.getWerewolfHomeUrl(), ApiDefinitions.UrlApi.class);

    public void send(String method, String schema, String host, String url, String bodyJson, RequestCallback callback) {
        String fullUrl = TextUtils.isEmpty(host) ? url : (TextUtils.isEmpty(schema) ? "http" : schema) + "://" + host + url;
        setOnNetworkListener(callback);
        RequestManager.getInstance().request(this, byMethod(service, method, fullUrl, bodyJson, Collections.<String, String>emptyMap()));
    }

    /** The UrlApi call for an HTTP method name, with these headers; anything unknown is a GET. */
    static Call<ResponseBody> byMethod(ApiDefinitions.UrlApi service, String method, String url, String body, Map<String, String> headers) {
        if ("POST".equalsIgnoreCase(method)) {
            return service.postUrl(url, body, headers);
        } else if ("PUT".equalsIgnoreCase(method)) {
            return service.putUrl(url, body, headers);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            return service.deleteUrl(url, headers);
        }
        return service.getUrl(url, headers);
    }
}
