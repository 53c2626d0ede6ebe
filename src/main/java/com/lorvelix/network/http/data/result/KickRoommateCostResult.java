/*
 * Extends CostBaseResult with two int amounts read from the need and spend keys.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.network.http.data.CostBaseResult;
import com.google.gson.annotations.SerializedName;

public class KickRoommateCostResult extends CostBaseResult {
    @SerializedName("need")
    public int need;

    @SerializedName("spend")
    public int spend;
}
