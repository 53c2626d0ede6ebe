/*
 * Read by UserRequest.requestVersion through VersionResult, with snake_case JSON keys mapped to
 * camelCase fields.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A released app version; isForceUpdate 1 forces the update.
 */
public class VersionInfo implements Serializable {
    @SerializedName("app_ver")
    public String appVer;
    /**
     * des has no annotation, so its JSON key is its own field name.
     */
    public String des;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("is_force_update")
    public int isForceUpdate;
}
