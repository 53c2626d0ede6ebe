package com.lorvelix.network.http.data;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Base of the API wrappers and the holder of one call's outcome: the raw body, the HTTP code and the
 * failure. Its fields are transient so that results parsed by Gson into a subclass carry none of them.
 */
public class CostBaseResult {
    private transient RequestCallback listener;
    private transient String responseData;
    private transient int httpCode;
    private transient Throwable error;

    public void setOnNetworkListener(RequestCallback listener) {
        this.listener = listener;
    }

    public RequestCallback getOnNetworkListener() {
        return listener;
    }

    public void runCall(Call<ResponseBody> call) {
        RequestManager.getInstance().request(this, call);
    }

    /** Sends the call with a listener parsing into type, errors as text. */
    protected <S> Call send(Call<ResponseBody> call, NetCallback<S, String> callback, Class<S> type) {
        setOnNetworkListener(new CommonNetWorkListener<S, String>(callback, type, String.class));
        RequestManager.getInstance().request(this, call);
        return call;
    }

    /** A JSON body from key/value pairs; arrays and lists become JSON arrays. */
    protected static RequestBody jsonBody(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], JSONObject.wrap(pairs[i + 1]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), json.toString().getBytes());
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * The body as JSON; a missing or non-JSON body gives an error object, never null.
     */
    public JSONObject getJsonData() {
        if (responseData != null) {
            try {
                return new JSONObject(responseData);
            } catch (JSONException ignored) {
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", error != null || httpCode != 0 ? 1002 : 1004);
            json.put("error_message", error != null ? String.valueOf(error.getMessage()) : "http " + httpCode);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
