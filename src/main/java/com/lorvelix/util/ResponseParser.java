package com.lorvelix.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON bodies: parse(String) gives the object or null; parse(String, boolean) logs a body,
 * indented when it is JSON.
 */
public class ResponseParser {
    private static final String TAG = "OkHttp";

    public static JSONObject parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void parse(String body, boolean isJson) {
        String text = body;
        if (isJson) {
            try {
                text = body.startsWith("[") ? new JSONArray(body).toString(2) : new JSONObject(body).toString(2);
            } catch (JSONException e) {
                text = body;
            }
        }
        Logger.d(TAG, text);
    }
}
