/*
 * Login response bundling the User record, the account UserInfo and the notify settings. It also
 * carries rank tiers as nested Star lists, the same shape as RankRuleList.ranks, and level ranges
 * in the map form taken by LevelRoleList's constructor.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginResult extends BaseResult {

    @SerializedName("login")
    public User user;

    @SerializedName("account")
    public UserInfo userInfo;

    @SerializedName("notify_setting")
    public Setting settingResult;

    // 段位列表
    @SerializedName("rank_growth_level_list")
    public ArrayList<ArrayList<Star>> ranks;

    // 分值求成长值列表
    @SerializedName("game_growth_level_list")
    public HashMap<Integer, LevelInfo> levels;
}
