/*
 * Creates a persona by posting a two-field JSON object to the path api/trade/role/add through the
 * generic UrlApi at the lobby URL, then passes the call to the inherited send.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.RoleResult;
import com.lorvelix.url.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import retrofit2.Call;

/**
 * Personas for the wish feature.
 */
public class RoleApi extends CostBaseResult {
    private final ApiDefinitions.UrlApi service =
            RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.UrlApi.class);

    public Call createRole(String name, boolean isBoss, NetCallback<RoleResult, String> callback) {
        JSONObject json = new JSONObject();
        try {
            // isBoss goes out as the number 1 or 0, not as a JSON boolean.
            json.put("name", name).put("is_boss", isBoss ? 1 : 0);
        } catch (JSONException e) {
            // A JSONException is only printed here, and sending continues with the object as built
            // so far.
            e.printStackTrace();
        }
        // No extra headers are sent; the body is the JSON text, and the reply is read as
        // RoleResult.
        return send(service.postUrl("api/trade/role/add", json.toString(), Collections.<String, String>emptyMap()), callback, RoleResult.class);
    }
}
