package com.lorvelix.network.http.data;

import android.text.TextUtils;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.RequestManager;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.url.UrlConfig;

/**
 * A request a web page asks the app to send with the app's credentials; the raw answer goes back to the page.
 */
public class AppDataRequest extends CostBaseResult {
    private final ApiDefinitions.UrlApi service =
            RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.UrlApi.class);

    public void request(String method, String api, String pathParam, String bodyParams, String headParams, RequestCallback callback) {
        String url = TextUtils.isEmpty(pathParam) ? api : api + pathParam;
        setOnNetworkListener(callback);
        RequestManager.getInstance().request(this, CustomRequest.byMethod(service, method, url, bodyParams));
    }
}
