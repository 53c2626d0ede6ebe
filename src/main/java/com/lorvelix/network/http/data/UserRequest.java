/*
 * Wraps the lobby's user and member endpoints. Each public method turns its arguments into a
 * jsonBody of alternating keys and values, a raw JSON array, or plain call parameters. It then
 * picks the matching UserApi or MemberApi call and hands it, with its callback and expected result
 * class, to the send inherited from CostBaseResult, returning the Call that send gives back. Both
 * services are static, created by the first constructor call and shared by every instance. The
 * single-jid getUserInfos, getRelationUsers, getFriends and updateGroupSetting build on other
 * methods instead of calling the services themselves.
 */
package com.lorvelix.network.http.data;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.network.http.api.ApiDefinitions;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.network.http.data.result.BlackListResult;
import com.lorvelix.network.http.data.result.BuildingList;
import com.lorvelix.network.http.data.result.BuildingResult;
import com.lorvelix.network.http.data.result.CompanyList;
import com.lorvelix.network.http.data.result.CompanyResult;
import com.lorvelix.network.http.data.result.FriendListResult;
import com.lorvelix.network.http.data.result.GroupInfoResult;
import com.lorvelix.network.http.data.result.InviteResult;
import com.lorvelix.network.http.data.result.InviteSucResult;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.ModuleResult;
import com.lorvelix.network.http.data.result.MomentListResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.network.http.data.result.SettingResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.network.http.data.result.VersionResult;
import com.lorvelix.url.UrlConfig;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Account, profile, friend, blacklist, group and lookup calls against the lobby URL.
 */
public class UserRequest extends CostBaseResult {
    /** updateUserInfo's field codes, as the profile screens pass them, to the server's keys. */
    private static final String[] FIELD_KEYS = {"avatar", "nickname", "status", "gender", "zodiac", null,
            "emotion", null, "location", null, null, null, "degree", "birthday"};

    /**
     * Shared by every instance, and null until the first constructor call creates it.
     */
    private static ApiDefinitions.UserApi userApi;
    /**
     * Set in the same block as userApi, so the null check on userApi also stands for this field.
     */
    private static ApiDefinitions.MemberApi memberApi;

    public UserRequest() {
        // The class lock stops two threads that construct at once from each building its own pair
        // of services; every later constructor finds userApi set and skips the block.
        synchronized (UserRequest.class) {
            if (userApi == null) {
                userApi = RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.UserApi.class);
                memberApi = RestUtility.createService(UrlConfig.getWerewolfLobbyUrl(), ApiDefinitions.MemberApi.class);
            }
        }
    }

    /**
     * The reply is read as LoginResult, the same type that register, bindMobile and changePassword
     * use.
     */
    public Call login(String mobile, String pwd, String deviceId, NetCallback<LoginResult, String> callback) {
        return send(userApi.login(jsonBody("mobile", mobile, "pwd", pwd, "device_id", deviceId)), callback, LoginResult.class);
    }

    public Call register(String mobile, String pwd, String vercode, String deviceId, NetCallback<LoginResult, String> callback) {
        // Registration goes to registerStep2 and carries the vercode alongside the credentials.
        return send(userApi.registerStep2(jsonBody("mobile", mobile, "pwd", pwd, "vercode", vercode, "device_id", deviceId)), callback, LoginResult.class);
    }

    public Call loginByWechat(String accessToken, long expiresIn, String refreshToken, String openId, String deviceInfo,
                              NetCallback<LoginResult, String> callback) {
        // expires_in is passed as the long it arrived as, while the other token fields are
        // strings.
        return send(userApi.thirdPartyLogin(jsonBody("access_token", accessToken, "expires_in", expiresIn,
                "refresh_token", refreshToken, "openid", openId, "device_info", deviceInfo)), callback, LoginResult.class);
    }

    public Call getAuthCode(String mobile, String from, String type, NetCallback<BaseResult, String> callback) {
        // mobile, from and type go as plain call parameters rather than a JSON body.
        return send(memberApi.getAuthCode(mobile, from, type), callback, BaseResult.class);
    }

    public Call resetPassword(String mobile, String pwd, String vercode, NetCallback<BaseResult, String> callback) {
        return send(userApi.resetPassword(jsonBody("mobile", mobile, "pwd", pwd, "vercode", vercode)), callback, BaseResult.class);
    }

    public Call bindMobile(String mobile, String pwd, String vercode, NetCallback<LoginResult, String> callback) {
        return send(userApi.bindMobile(jsonBody("mobile", mobile, "pwd", pwd, "vercode", vercode)), callback, LoginResult.class);
    }

    public Call changePassword(String oldPwd, String newPwd, NetCallback<LoginResult, String> callback) {
        return send(userApi.changePassword(jsonBody("old_pwd", oldPwd, "new_pwd", newPwd)), callback, LoginResult.class);
    }

    public Call bindCompany(int buildId, int companyId, NetCallback<AccountInfoResult, String> callback) {
        // build_id and company_id are sent, and the reply is a full AccountInfoResult.
        return send(userApi.bindCompany(jsonBody("build_id", buildId, "company_id", companyId)), callback, AccountInfoResult.class);
    }

    /**
     * field indexes FIELD_KEYS, so it must be between 0 and 13 or the array lookup throws; for
     * example, 3 sends the key gender and 13 sends birthday.
     */
    public Call updateUserInfo(int field, String value, NetCallback<BaseResult, String> callback) {
        return send(userApi.updateUser(jsonBody(FIELD_KEYS[field], value)), callback, BaseResult.class);
    }

    public Call updateUserField(String jid, String key, String value, NetCallback<BaseResult, String> callback) {
        // Has the same endpoint and body shape as updateSetting: the caller's key names the field
        // that is set for the given jid.
        return send(memberApi.updateFriend(jsonBody("jid", jid, key, value)), callback, BaseResult.class);
    }

    public Call updateHobbies(List<String> hobbies, NetCallback<BaseResult, String> callback) {
        // The hobbies list goes under one key to the same updateUser endpoint that updateUserInfo
        // uses.
        return send(userApi.updateUser(jsonBody("hobbies", hobbies)), callback, BaseResult.class);
    }

    public Call submitUserInfo(String avatar, String nickname, String gender, String provinceCode, String city,
                               NetCallback<BaseResult, String> callback) {
        // Sends five profile fields in one updateUser body, with provinceCode under the key
        // province.
        return send(userApi.updateUser(jsonBody("avatar", avatar, "nickname", nickname, "gender", gender,
                "province", provinceCode, "city", city)), callback, BaseResult.class);
    }

    public Call submitAvatar(String avatar, NetCallback<MomentResult, String> callback) {
        // Posts to publishMoment with is_avatar set to 1, while postMoment sends the same call
        // without that key.
        return send(userApi.publishMoment(jsonBody("res", avatar, "is_avatar", 1)), callback, MomentResult.class);
    }

    public Call postMoment(String path, NetCallback<MomentResult, String> callback) {
        return send(userApi.publishMoment(jsonBody("res", path)), callback, MomentResult.class);
    }

    public Call fetchMoments(NetCallback<MomentListResult, String> callback) {
        return send(userApi.getMomentList(), callback, MomentListResult.class);
    }

    public Call getAccountInfo(String jid, NetCallback<AccountInfoResult, String> callback) {
        // The profile lookup by jid goes through MemberApi, and the reply is read as
        // AccountInfoResult.
        return send(memberApi.getUserDetail(jid), callback, AccountInfoResult.class);
    }

    public Call getUserInfos(List<String> jids, NetCallback<UserInfoMapResult, String> callback) {
        // Unlike the other posts, this body is a bare JSON array of the jids, sent as
        // application/json instead of being built with jsonBody; for example, jids a and b give
        // ["a","b"].
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONArray(jids).toString().getBytes());
        return send(memberApi.getUserInfos(body), callback, UserInfoMapResult.class);
    }

    public Call getUserInfos(String jid, NetCallback<UserInfoMapResult, String> callback) {
        // Wraps one jid in a single-element list and reuses the list overload, so the reply is
        // still a map keyed by jid.
        return getUserInfos(Collections.singletonList(jid), callback);
    }

    public Call searchUsers(String query, NetCallback<RelationUsersResult, String> callback) {
        return send(memberApi.searchUsers(query), callback, RelationUsersResult.class);
    }

    public Call getFriendList(String jid, boolean flag, int offset, int limit, NetCallback<FriendListResult, String> callback) {
        // flag goes out as 1 for true and 0 for false.
        return send(memberApi.getFriendsList(jid, flag ? 1 : 0, offset, limit), callback, FriendListResult.class);
    }

    public Call getRelationUsers(String jid, boolean flag, int offset, int limit, final NetCallback<RelationUsersResult, String> callback) {
        // Runs getFriendList with an adapter callback and returns that Call.
        return getFriendList(jid, flag, offset, limit, new NetCallback<FriendListResult, String>() {
            @Override
            public void onSuccess(FriendListResult result) {
                // Each success is converted with relationUsersResult before the caller's callback
                // sees it.
                callback.onSuccess(result.relationUsersResult());
            }

            @Override
            public void onFailed(String msg) {
                // Failure messages pass through unchanged.
                callback.onFailed(msg);
            }
        });
    }

    public Call getFriends(NetCallback<RelationUsersResult, String> callback) {
        // Lists the current session user's friends with flag 0, starting at offset 0 and asking
        // for at most 1000.
        return getRelationUsers(SessionManager.getCurrentUser().jid, false, 0, 1000, callback);
    }

    public Call addFriend(String jid, String nickname, NetCallback<AddFriendResult, String> callback) {
        // jid and nickname go to addFriend, and acceptFriend sends the same pair to approveFriend.
        return send(memberApi.addFriend(jsonBody("jid", jid, "nickname", nickname)), callback, AddFriendResult.class);
    }

    public Call acceptFriend(String jid, String nickname, NetCallback<BaseResult, String> callback) {
        return send(memberApi.approveFriend(jsonBody("jid", jid, "nickname", nickname)), callback, BaseResult.class);
    }

    public Call deleteFriend(String[] jids, NetCallback<BaseResult, String> callback) {
        // The jids array goes under the single key jids; both blacklist calls use the same body
        // shape.
        return send(memberApi.deleteFriend(jsonBody("jids", jids)), callback, BaseResult.class);
    }

    public Call updateSetting(String friendJid, String key, String value, NetCallback<BaseResult, String> callback) {
        // Makes the same call as updateUserField; only the parameter name differs.
        return send(memberApi.updateFriend(jsonBody("jid", friendJid, key, value)), callback, BaseResult.class);
    }

    public Call addToBlacklist(String[] jids, NetCallback<BaseResult, String> callback) {
        return send(memberApi.addToBlacklist(jsonBody("jids", jids)), callback, BaseResult.class);
    }

    public Call removeFromBlacklist(String[] jids, NetCallback<BaseResult, String> callback) {
        return send(memberApi.removeFromBlacklist(jsonBody("jids", jids)), callback, BaseResult.class);
    }

    public Call getBlackList(boolean flag, NetCallback<BlackListResult, String> callback) {
        // flag is sent as 1 or 0.
        return send(memberApi.getBlacklist(flag ? 1 : 0), callback, BlackListResult.class);
    }

    public Call report(String roomJid, int roomId, long resId, int source, String content, NetCallback<BaseResult, String> callback) {
        // Both report methods call reportUser: this one adds room_id and no reason, while
        // reportUser adds reason and no room_id.
        return send(memberApi.reportUser(jsonBody("jid", roomJid, "room_id", roomId, "res_id", resId, "source", source,
                "content", content)), callback, BaseResult.class);
    }

    public Call reportUser(String jid, long resId, int source, int reason, String content, NetCallback<BaseResult, String> callback) {
        return send(memberApi.reportUser(jsonBody("jid", jid, "res_id", resId, "source", source, "reason", reason,
                "content", content)), callback, BaseResult.class);
    }

    public Call replyCompanyInvite(int companyId, int state, NetCallback<BaseResult, String> callback) {
        // state is passed to agreeCompany as given.
        return send(userApi.agreeCompany(jsonBody("company_id", companyId, "state", state)), callback, BaseResult.class);
    }

    public Call createGroup(String cover, String name, String[] jids, NetCallback<GroupInfoResult, String> callback) {
        // cover, name and jids go in one body, and the reply is read as GroupInfoResult, which
        // holds the group and its member list.
        return send(userApi.addGroup(jsonBody("cover", cover, "name", name, "jids", jids)), callback, GroupInfoResult.class);
    }

    public Call updateGroupField(long groupId, String key, String value, NetCallback<BaseResult, String> callback) {
        // key names whichever group field is changed, and updateGroupSetting reuses this method
        // unchanged.
        return send(userApi.updateGroup(jsonBody("group_id", groupId, key, value)), callback, BaseResult.class);
    }

    public Call updateGroupSetting(long groupId, String key, String value, NetCallback<BaseResult, String> callback) {
        return updateGroupField(groupId, key, value, callback);
    }

    public Call quitGroup(long groupId, NetCallback<BaseResult, String> callback) {
        // Only group_id is sent.
        return send(userApi.quitGroup(jsonBody("group_id", groupId)), callback, BaseResult.class);
    }

    public Call submitSuggestion(String picKey, String content, NetCallback<BaseResult, String> callback) {
        // picKey goes under the key pic, next to the content text.
        return send(userApi.sendFeedback(jsonBody("pic", picKey, "content", content)), callback, BaseResult.class);
    }

    public Call getSettingInfo(NetCallback<SettingResult, String> callback) {
        return send(userApi.getSettings(), callback, SettingResult.class);
    }

    public Call getModules(NetCallback<ModuleResult, String> callback) {
        // The reply's module_list holds the borrow_bean and account_flow switches.
        return send(userApi.getH5Module(), callback, ModuleResult.class);
    }

    public Call requestVersion(NetCallback<VersionResult, String> callback) {
        // Always asks for the android platform.
        return send(userApi.getAppVersion("android"), callback, VersionResult.class);
    }

    public Call getInviteInfo(NetCallback<InviteSucResult, String> callback) {
        return send(userApi.getInviteList(), callback, InviteSucResult.class);
    }

    /** Reports a finished share; the answer carries the gold it earned. */
    public Call request(NetCallback<InviteResult, String> callback) {
        // Calls jsonBody with no pairs and posts the result to shareCallback.
        return send(userApi.shareCallback(jsonBody()), callback, InviteResult.class);
    }

    public Call getCompanyByName(String name, NetCallback<CompanyResult, String> callback) {
        // Posts the name under company_name to addCompany, and the reply's company_info holds the
        // company.
        return send(memberApi.addCompany(jsonBody("company_name", name)), callback, CompanyResult.class);
    }

    public Call searchCompanies(String query, NetCallback<CompanyList, String> callback) {
        // query goes as a plain parameter, and the matches arrive in CompanyList.list.
        return send(memberApi.searchCompanies(query), callback, CompanyList.class);
    }

    public Call getCompanyList(NetCallback<CompanyList, String> callback) {
        return send(memberApi.getNearCompanies(), callback, CompanyList.class);
    }

    public Call getBuildingByName(String name, int companyId, NetCallback<BuildingResult, String> callback) {
        // Posts build_name together with company_id to addBuilding, and the reply holds
        // build_info.
        return send(memberApi.addBuilding(jsonBody("build_name", name, "company_id", companyId)), callback, BuildingResult.class);
    }

    public Call searchBuildings(String query, NetCallback<BuildingList, String> callback) {
        return send(memberApi.searchBuildings(query), callback, BuildingList.class);
    }

    public Call getBuildingList(int companyId, NetCallback<BuildingList, String> callback) {
        // companyId is the only argument passed to getNearBuildings.
        return send(memberApi.getNearBuildings(companyId), callback, BuildingList.class);
    }
}
