package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A goods channel; parentChannelId "0" is a top-level channel.
 */
public class WareChannelInfo implements Serializable {
    @SerializedName("channel_id")
    public String channelId;
    @SerializedName("parent_channel_id")
    public String parentChannelId;
    public String name;
}
