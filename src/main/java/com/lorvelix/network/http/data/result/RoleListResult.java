package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoleListResult extends BaseResult {

    /**
     * Holds com.lorvelix.entity.Role, not the Role in this package.
     */
    @SerializedName("list")
    public ArrayList<com.lorvelix.entity.Role> roles;
}
