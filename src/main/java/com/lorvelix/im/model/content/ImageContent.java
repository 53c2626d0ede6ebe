package com.lorvelix.im.model.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content JSON of an image message: the local picture (thumbPath), its address (url), the key
 * it is uploaded under, and the comments of a moment picture.
 */
public class ImageContent {
    public String thumbPath;
    public String url;
    public String key;
    public JSONArray comments;

    /** Never null; fields stay null when the content is not an image JSON. */
    public static ImageContent parse(String content) {
        ImageContent image = new ImageContent();
        try {
            JSONObject json = new JSONObject(content);
            image.thumbPath = json.optString("thumbPath", null);
            image.url = json.optString("url", null);
            image.key = json.optString("key", null);
            image.comments = json.optJSONArray("comments");
        } catch (JSONException | NullPointerException ignored) {
        }
        return image;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("thumbPath", thumbPath);
            json.putOpt("url", url);
            json.putOpt("key", key);
            json.putOpt("comments", comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
