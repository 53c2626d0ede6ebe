/*
 * Adapts a raw HTTP result to a NetCallback. The body is parsed as a JSON object; a nonzero
 * error_code, errcode or ret makes it a failure, and otherwise it is deserialized into the success
 * type. Every failure goes through fail, which builds the error value from the error type: a
 * message string from ApiException, or the raw body parsed into that type. Callbacks run on
 * whatever thread calls these methods, and with a null callback results are dropped.
 */
package com.lorvelix.components.common.network;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.exception.ApiException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Turns a call's raw answer into the callback's types. Success is judged from the raw JSON (error_code, ret,
 * or WeChat's errcode), since not every result type is a BaseResult.
 */
public class CommonNetWorkListener<S, E> implements RequestCallback {
    private final NetCallback<S, E> callback;
    private final Class<S> successType;
    private final Class<E> errorType;

    public CommonNetWorkListener(NetCallback<S, E> callback, Class<S> successType, Class<E> errorType) {
        this.callback = callback;
        this.successType = successType;
        this.errorType = errorType;
    }

    @Override
    public void onRequestDone(CostBaseResult result) {
        String body = result.getResponseData();
        JsonObject json = parse(body);
        if (json == null) {
            fail(1004, null, null);
            return;
        }
        // error_code wins over errcode, and both missing gives 0. For
        // {"errcode":40001,"errmsg":"x"} the code is 40001 and fail gets "x". For {"ret":3} the
        // code stays 0, so the ret test fails it with 1005.
        int code = intOf(json, "error_code", intOf(json, "errcode", 0));
        if (code != 0 || intOf(json, "ret", 0) != 0) {
            fail(code != 0 ? code : 1005, stringOf(json), body);
            return;
        }
        S data;
        try {
            // A body that parses as JSON but does not fit successType fails with 1004 and no body,
            // so a non-String error type gets null.
            data = RestUtility.getGson().fromJson(json, successType);
        } catch (RuntimeException e) {
            fail(1004, null, null);
            return;
        }
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onRequestError(CostBaseResult result) {
        JsonObject json = parse(result.getResponseData());
        // Only error_code is read here, not errcode or ret.
        int code = json == null ? 0 : intOf(json, "error_code", 0);
        if (code != 0) {
            fail(code, stringOf(json), result.getResponseData());
        } else if (result.getError() instanceof SocketTimeoutException) {
            fail(1001, null, null);
        } else if (result.getError() instanceof IOException) {
            fail(1003, null, null);
        } else if (result.getHttpCode() != 0) {
            fail(1002, null, null);
        } else {
            fail(1005, null, null);
        }
    }

    @SuppressWarnings("unchecked")
    private void fail(int code, String message, String body) {
        if (callback == null) {
            return;
        }
        E error = null;
        if (errorType == String.class) {
            error = (E) ApiException.getErrorMessage(code, message);
        } else if (body != null) {
            try {
                error = RestUtility.getGson().fromJson(body, errorType);
            } catch (RuntimeException ignored) {
            }
        }
        callback.onFailed(error);
    }

    private static JsonObject parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intOf(JsonObject json, String key, int def) {
        try {
            // Missing keys, JSON null and values that are not numbers all yield def.
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String stringOf(JsonObject json) {
        String key = json.has("error_message") ? "error_message" : "errmsg";
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }
}
