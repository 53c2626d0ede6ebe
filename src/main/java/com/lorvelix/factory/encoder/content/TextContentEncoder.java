/*
 * Encodes a message's content as a JSON object with text and content_type keys. A JSONException is
 * only printed, so encode still returns what was built.
 */
package com.lorvelix.factory.encoder.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A text with its content type (ContentTypeUtils), e.g. a sticker. */
public class TextContentEncoder extends ContentEncoder {
    private final String text;
    private final int contentType;

    public TextContentEncoder(String text, int contentType) {
        this.text = text;
        this.contentType = contentType;
    }

    @Override
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null text removes the key, so the output then holds only
            // content_type.
            json.put("text", text);
            json.put("content_type", contentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
