package com.lorvelix.message.content.extra;

import org.json.JSONException;
import org.json.JSONObject;

/** The count ("count") a stamp message carries in its reserve. */
public class ReserveInfo {
    public int value;

    public ReserveInfo(String reserve) {
        try {
            value = new JSONObject(reserve).optInt("count");
        } catch (JSONException | NullPointerException ignored) {
        }
    }
}
