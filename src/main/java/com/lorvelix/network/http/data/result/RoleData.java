package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

/**
 * Same JSON keys as Role's role, win_rate and play_count, but with camelCase fields.
 */
public class RoleData {

    /**
     * 角色
     * 1=狼人 2=村民 3=预言家 4=女巫 5=猎人
     */
    public int role;

    /**
     * 胜率
     */
    @SerializedName("win_rate")
    public int winRate;

    @SerializedName("play_count")
    public int playCount;
}
