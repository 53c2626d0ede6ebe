package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.components.common.network.data.BaseResult;

/**
 * A building found or added by name.
 */
public class BuildingResult extends BaseResult {
    @SerializedName("build_info")
    public BuildInfo buildInfo;
}
