/*
 * Singleton that keeps UserInfo objects in a size-bounded LRU cache keyed by jid. A cache miss
 * loads the account from UserRequest.
 */
package com.lorvelix.cache;

import android.support.v4.util.LruCache;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;

public class UserInfoCache {

    private static volatile UserInfoCache instance;

    private UserInfoCache() {
    }

    public static UserInfoCache getInstance() {
        if (instance != null) return instance;
        synchronized (UserInfoCache.class) {
            if (instance == null) {
                instance = new UserInfoCache();
            }
            return instance;
        }
    }

    /**
     * Each entry counts as 50 of the 524288 units, so at most 10485 users fit before the least
     * recently used are evicted.
     */
    private LruCache<String, UserInfo> userInfoLruCache = new LruCache<String, UserInfo>(512 * 1024) {
        @Override
        protected int sizeOf(String key, UserInfo value) {
            return entrySize(key, value);
        }

        protected int entrySize(String key, UserInfo value) {
            // 每条记录按固定大小估算
            return 50;
        }
    };

    /**
     * Null is ignored, and a second user with the same jid replaces the first.
     */
    public void cacheUser(UserInfo info) {
        if (info != null)
            userInfoLruCache.put(info.jid, info);

    }

    /**
     * A hit answers synchronously. On a miss the user is stored in memory and through
     * UserInfoDAO before the callback. Failure reports the string "null".
     */
    public void getUserInfo(String jid, final NetCallback<UserInfo, String> callback) {
        if (userInfoLruCache.get(jid) != null) {
            callback.onSuccess(userInfoLruCache.get(jid));
        } else {
            UserRequest userRequest = new UserRequest();
            userRequest.getAccountInfo(jid, new UICallBack<AccountInfoResult>() {
                @Override
                public void onUICallBack(AccountInfoResult result) {
                    if (result != null && result.isSuccess() && result.userInfo != null) {
                        // Game data is copied onto the user before caching, so both the memory and
                        // database copies include it.
                        result.userInfo.game_data = result.gameData;
                        cacheUser(result.userInfo);
                        UserInfoDAO.saveOrUpdate(result.userInfo);
                        callback.onSuccess(result.userInfo);
                    } else {
                        callback.onFailed("null");
                    }
                }
            });
        }
    }
}
