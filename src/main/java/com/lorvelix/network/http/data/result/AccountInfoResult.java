/*
 * Gson-mapped response for the account lookup, adding to the BaseResult status the login User
 * record, the profile, game statistics, the inviter's profile and company info, and lists of
 * lovers and received gifts.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.entity.Lover;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountInfoResult extends BaseResult {
    /**
     * The key login maps to the User type, while the profile below uses the separate UserInfo
     * type.
     */
    @SerializedName("login")
    public User user;

    @SerializedName("account_info")
    public UserInfo userInfo;


    @SerializedName("game_data")
    public GameData gameData;

    @SerializedName("invite_accountinfo")
    public UserInfo inviteUserInfo;

    @SerializedName("invite_company_info")
    public CompanyInfo inviteCompanyInfo;

    @SerializedName("love_data")
    public ArrayList<Lover> loveData;

    @SerializedName("gift_data")
    public ArrayList<ReceiveGift> giftData;
}
