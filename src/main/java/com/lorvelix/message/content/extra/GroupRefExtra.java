package com.lorvelix.message.content.extra;

import org.json.JSONException;
import org.json.JSONObject;

/** The "group_id" of a message reserve (the picture group of an image). */
public class GroupRefExtra {
    public String groupId;

    public GroupRefExtra(String reserve) {
        try {
            groupId = new JSONObject(reserve).optString("group_id", null);
        } catch (JSONException | NullPointerException ignored) {
        }
    }
}
