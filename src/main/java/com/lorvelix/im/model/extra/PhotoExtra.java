package com.lorvelix.im.model.extra;

import org.json.JSONException;
import org.json.JSONObject;

/** The picture flags of an image message's reserve (written by GroupExtraEncoder). */
public class PhotoExtra {
    public boolean isPrivate;
    public boolean isThumb;

    public PhotoExtra(String reserve) {
        try {
            JSONObject json = new JSONObject(reserve);
            isPrivate = json.optBoolean("is_private");
            isThumb = json.optBoolean("is_thumb");
        } catch (JSONException | NullPointerException ignored) {
        }
    }
}
