/*
 * Holds the signed-in session as static fields: the user, the user profile, the settings, the
 * invite companies, the level roles and the rank rules. Each getter loads its value on first use:
 * the user from HyConfigPrefs under "queen_user", and the other values from ConfigCache keyed by
 * class. Setters update memory and usually write through to the same store. saveLoginResult fills
 * every part from one LoginResult, and logout clears them all and then tears down the engine login
 * state, the connection and the database.
 */
package com.lorvelix.cache;

import android.text.TextUtils;

import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.connection.ConnectionManager;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.EngineManager;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.network.http.data.result.InviteCompanyList;
import com.lorvelix.network.http.data.result.LevelRoleList;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.RankRuleList;
import com.lorvelix.network.http.data.result.Setting;
import com.lorvelix.app.AppContainer;

import java.util.ArrayList;

public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * A null field means the value has not been loaded yet or was cleared, which makes the next
     * getter read the store again.
     */
    private static User currentUser;
    private static UserInfo currentUserInfo;
    private static Setting setting;
    private static InviteCompanyList inviteCompanyList;
    private static LevelRoleList levelRoleList;
    private static RankRuleList rankRuleList;


    /**
     * If nothing is stored, the field stays null and the store is read again on the next call.
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            currentUser = HyConfigPrefs.getInstance().getObject("queen_user",
                    User.class);
        }
        return currentUser;
    }

    /**
     * A profile counts as complete only when it exists and nickname, birthday, zodiac and gender
     * are all non-empty.
     */
    public static boolean isUserInfoComplete(UserInfo info) {
        if (info == null
                || TextUtils.isEmpty(info.nickname)
                || TextUtils.isEmpty(info.birthday)
                || TextUtils.isEmpty(info.zodiac)
                || TextUtils.isEmpty(info.gender)) {
            return false;
        }

        return true;
    }

    public static String getRecentLogin(){
        return HyConfigPrefs.getInstance().getString("recent_login");
    }

    public static void setRecentLogin(String userId) {
        HyConfigPrefs.getInstance().putString("recent_login", userId);
    }

    public static void setCurrentUser(User user) {
        setCurrentUser(user, true);
    }

    /**
     * A null user is ignored. An incoming user with an empty password inherits the password of the
     * user already in memory. The in-memory user is always replaced, but it is written to prefs
     * only when mbeelineMember is true.
     */
    public static void setCurrentUser(User user, boolean mbeelineMember) {
        if (user != null) {
            if (currentUser != null && TextUtils.isEmpty(user.userPwd)) {
                user.userPwd = currentUser.userPwd;
            }
            currentUser = user;
            if (mbeelineMember) {
                HyConfigPrefs.getInstance().putObject("queen_user", currentUser);
            }
        }
    }

    public static void clearCurrentUser() {
        currentUser = null;
        HyConfigPrefs.getInstance().remove("queen_user");
    }

    public static UserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = ConfigCache.getInstance().getObject(UserInfo.class);
        }
        return currentUserInfo;
    }

    public static void setCurrentUserInfo(UserInfo userInfo) {
        setCurrentUserInfo(userInfo, true);
    }

    /**
     * The field is set before the notifier is posted, so listeners that read getCurrentUserInfo
     * see the new profile; needUpdate only controls whether it is also written to ConfigCache.
     */
    public static void setCurrentUserInfo(UserInfo userInfo, boolean needUpdate) {
        if (userInfo != null) {
            currentUserInfo = userInfo;
            AppContainer.getInstance().userInfoNotifier.post(null);
            if (needUpdate) {
                ConfigCache.getInstance().putObject(currentUserInfo);
            }
        }
    }

    public static void clearCurrentUserInfo() {
        currentUserInfo = null;
        ConfigCache.getInstance().removeObject(UserInfo.class);
    }

    public static void setSetting(Setting settingresult, boolean needUpdate) {
        if (settingresult != null) {
            setting = settingresult;
            if (needUpdate) {
                ConfigCache.getInstance().putObject(setting);
            }
        }
    }

    /**
     * Leaves an empty Setting in memory rather than null, while the stored copy is removed.
     */
    public static void resetSetting() {
        setting = new Setting();
        ConfigCache.getInstance().removeObject(Setting.class);
    }

    public static ArrayList<InviteCompany> getInviteCompanies() {
        if (inviteCompanyList == null) {
            inviteCompanyList = ConfigCache.getInstance().getObject(InviteCompanyList.class);
        }
        return inviteCompanyList == null ? null : inviteCompanyList.inviteCompanyArrayList;
    }

    public static void addInviteCompany(InviteCompany company) {
        // Called only for its side effect of loading any persisted list first, so the company is
        // appended to the stored entries instead of a write that keeps just this one entry.
        getInviteCompanies();
        if (inviteCompanyList == null) {
            inviteCompanyList = new InviteCompanyList();
            inviteCompanyList.inviteCompanyArrayList = new ArrayList<InviteCompany>();
        }
        // Listeners are notified before the list is saved, and the whole list is written back on
        // every add.
        inviteCompanyList.inviteCompanyArrayList.add(company);
        AppContainer.getInstance().inviteCompanyNotifier.post(null);
        ConfigCache.getInstance().putObject(inviteCompanyList);
    }

    public static void clearRankRuleList() {
        rankRuleList = null;
        ConfigCache.getInstance().removeObject(RankRuleList.class);
    }

    public static RankRuleList getRankRuleList() {
        if (rankRuleList == null) {
            rankRuleList = ConfigCache.getInstance().getObject(RankRuleList.class);
        }
        return rankRuleList;
    }

    /**
     * Passing null clears only the in-memory list and keeps the stored copy, so the next
     * getRankRuleList reloads that copy; setLevelRoleList behaves the same way.
     */
    public static void setRankRuleList(RankRuleList list) {
        rankRuleList = list;
        if (rankRuleList != null) {
            ConfigCache.getInstance().putObject(rankRuleList);
        }
    }

    public static void clearLevelRoleList() {
        levelRoleList = null;
        ConfigCache.getInstance().removeObject(LevelRoleList.class);
    }

    public static LevelRoleList getLevelRoleList() {
        if (levelRoleList == null) {
            levelRoleList = ConfigCache.getInstance().getObject(LevelRoleList.class);
        }
        return levelRoleList;
    }

    public static void setLevelRoleList(LevelRoleList list) {
        levelRoleList = list;
        if (levelRoleList != null) {
            ConfigCache.getInstance().putObject(levelRoleList);
        }
    }

    public static void clearInviteCompanyList() {
        inviteCompanyList = null;
        ConfigCache.getInstance().removeObject(InviteCompanyList.class);
    }

    /**
     * Clears session data first, then marks the engine as logged out, then drops the connection
     * and closes the database.
     */
    public static void logout() {
        // data
        SessionManager.clearCurrentUser();
        clearCurrentUserInfo();
        resetSetting();
        clearInviteCompanyList();
        clearLevelRoleList();
        clearRankRuleList();
        // connection
        EngineManager.getInstance().setLoggedIn(false);
        if (ConnectionManager.getInstance().connection != null) {
            ConnectionManager.getInstance().connection.disconnect();
            // The field is set to null after disconnecting, so a later logout skips the
            // disconnect.
            ConnectionManager.getInstance().connection = null;
        }

        // DB
        if (IMDBHelper.getInstance() != null) {
            IMDBHelper.getInstance().closeDB();
        }

    }

    public static void saveLoginResult(LoginResult result) {
        saveLoginResult(result, true);
    }

    /**
     * result must not be null. The flag decides persistence only for the user, the user profile
     * and the settings. The level and rank lists are wrapped in new non-null objects, so they are
     * always written to ConfigCache.
     */
    public static void saveLoginResult(LoginResult result, boolean mbeelineMember) {
        SessionManager.setCurrentUser(result.user, mbeelineMember);
        SessionManager.setCurrentUserInfo(result.userInfo, mbeelineMember);
        SessionManager.setSetting(result.settingResult, mbeelineMember);
        LevelRoleList list = new LevelRoleList(result.levels);
        SessionManager.setLevelRoleList(list);

        RankRuleList rankRuleList = new RankRuleList();
        rankRuleList.ranks = result.ranks;
        SessionManager.setRankRuleList(rankRuleList);
    }

}
