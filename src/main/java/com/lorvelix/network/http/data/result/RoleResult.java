package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class RoleResult extends BaseResult {

    /**
     * Uses com.lorvelix.entity.Role, not this package's Role; read from info.
     */
    @SerializedName("info")
    public com.lorvelix.entity.Role role;

}
