/*
 * Serializes a reserve holding only the peer under the key jid. A null jid gives an empty object,
 * {}.
 */
package com.lorvelix.factory.encoder.extra;

import org.json.JSONException;
import org.json.JSONObject;

/** A reserve naming the peer. */
public class JidExtraEncoder extends ExtraEncoder {
    private final String jid;

    public JidExtraEncoder(String jid) {
        this.jid = jid;
    }

    @Override
    public String build() {
        JSONObject json = new JSONObject();
        try {
            json.put("jid", jid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
