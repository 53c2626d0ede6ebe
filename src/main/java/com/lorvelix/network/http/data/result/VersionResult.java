/*
 * Returned by UserRequest.requestVersion, which asks for the android platform; the details sit
 * under version_info.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.components.common.network.data.BaseResult;

/**
 * The latest app version.
 */
public class VersionResult extends BaseResult {
    @SerializedName("version_info")
    public VersionInfo versionInfo;
}
