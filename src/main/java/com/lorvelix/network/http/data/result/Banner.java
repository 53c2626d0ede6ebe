/*
 * Serializable banner entry read by Gson; id comes from banner_id, while pic and data use their
 * own names as keys.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    @SerializedName("banner_id")
    public int id;
    public String pic;
    public String data;
}
