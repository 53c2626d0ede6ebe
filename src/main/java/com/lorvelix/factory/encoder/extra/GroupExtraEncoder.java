/*
 * Serializes an image message's reserve into a fresh JSON object with is_private, is_thumb,
 * read_destroy and group_id. build keeps no state and can be called repeatedly. A JSONException is
 * printed, and the object built so far is returned.
 */
package com.lorvelix.factory.encoder.extra;

import org.json.JSONException;
import org.json.JSONObject;

/** The reserve of an image: its flags (read back by PhotoExtra) and its picture group. */
public class GroupExtraEncoder extends ExtraEncoder {
    private final boolean isPrivate;
    private final boolean isThumb;
    private final boolean readDestroy;
    private final String groupId;

    public GroupExtraEncoder(boolean isPrivate, boolean isThumb, boolean readDestroy, String groupId) {
        this.isPrivate = isPrivate;
        this.isThumb = isThumb;
        this.readDestroy = readDestroy;
        this.groupId = groupId;
    }

    @Override
    public String build() {
        JSONObject json = new JSONObject();
        try {
            json.put("is_private", isPrivate);
            json.put("is_thumb", isThumb);
            json.put("read_destroy", readDestroy);
            // A null groupId leaves group_id out instead of writing a JSON null.
            json.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
