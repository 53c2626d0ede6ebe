/*
 * Forwards a request described by a web page to the lobby server. The path suffix is appended to
 * api, the headers arrive as a JSON object of strings, and CustomRequest builds the call for the
 * given method.
 */
package com.lorvelix.network.http.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.url.UrlConfig;

import java.util.Collections;
import java.util.Map;

/**
 * A request a web page asks the app to send with the app's credentials; the raw answer goes back to the page.
 */
public class AppDataRequest extends CostBaseResult {
    private final ApiDefinitions.UrlApi service =
            RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.UrlApi.class);

    public void request(String method, String api, String pathParam, String bodyParams, String headParams, RequestCallback callback) {
        String url = TextUtils.isEmpty(pathParam) ? api : api + pathParam;
        // Set before submitting, because RequestManager captures the listener at that moment.
        setOnNetworkListener(callback);
        // An empty headParams sends no extra headers; {"k":"v"} adds the single header k: v.
        Map<String, String> headers = TextUtils.isEmpty(headParams) ? Collections.<String, String>emptyMap()
                : RestUtility.getGson().<Map<String, String>>fromJson(headParams, new TypeToken<Map<String, String>>() {}.getType());
        RequestManager.getInstance().request(this, CustomRequest.byMethod(service, method, url, bodyParams, headers));
    }
}
