/*
 * Settings sent back in a result: a contact value, two invite URLs, a diamond activity switch and
 * one flag with no JSON name mapping.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class SettingInfo extends BaseResult {
    public String qq;

    @SerializedName("index_invite_url")
    public String indexInviteUrl;

    @SerializedName("setting_invite_url")
    public String settingInviteUrl;

    /**
     * Parsed as a String, so test the switch against the text "1", not a number.
     */
    @SerializedName("activity_diamond_switch")
    public String diamondActivity; // 钻石套餐活动开关, 0关, 1开

    public boolean hasDoActivity;
}
