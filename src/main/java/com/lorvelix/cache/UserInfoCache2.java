/*
 * Keeps one process-wide in-memory map from jid to UserInfo and resolves lookups in a fixed order:
 * the built-in guest profile, then the signed-in user from SessionManager, then the LRU cache,
 * then optionally the UserInfoDAO database. Network fetches through UserRequest fill the same
 * cache, so later synchronous getUserInfo calls see their results. Friend paging keeps offset,
 * hasMore and loading as shared state across fetchMoreFriends calls, and resetOffset starts paging
 * over. Cached UserInfo objects are shared, and some methods change their is_friend field in
 * place.
 */
package com.lorvelix.cache;

import android.support.v4.util.LruCache;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;

import java.util.List;

public class UserInfoCache2 {

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile UserInfoCache2 instance;

    public static String guestJid = "0000";
    /**
     * Next page start for fetchMoreFriends; it advances by each page's size and returns to 0 only
     * through resetOffset.
     */
    private int offset;
    /**
     * Set after each successful page, and true only when that page held exactly 1000 entries.
     */
    public boolean hasMore;
    //假数据
    public static UserInfo officialUser = new UserInfo();
    static {
        // Fills the built-in profile returned for guestJid, which is marked with is_friend 1.
        officialUser.jid = guestJid;
        officialUser.nickname = "法官";
        officialUser.is_friend = 1;
        officialUser.avatar = "/item/head_faguan_110@2x.png";
    }

    /**
     * Every entry counts as 50 units against a 524288-unit limit, so the cache holds 10485 users
     * (10485 × 50 = 524250), and adding one more evicts the least recently used entry.
     */
    private LruCache<String, UserInfo> userCache = new LruCache<String, UserInfo>(512 * 1024) {
        @Override
        protected int sizeOf(String key, UserInfo value) {
            return 50;
        }
    };

    private UserInfoCache2() {
    }

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from each creating one.
     */
    public static UserInfoCache2 getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (UserInfoCache2.class) {
            if (instance == null) {
                instance = new UserInfoCache2();
            }
            return instance;
        }
    }

    /**
     * 获取用户信息，只从缓存中取
     */
    public UserInfo getUserInfo(String jid) {
        return getUserInfo(jid, false);
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo(String jid, boolean queryDb) {
        UserInfo info = null;
        // jid must not be null. The guest and signed-in checks come before the cache, so any cache
        // entry under those jids is never returned here.
        if (jid.equals(guestJid)) {
            return officialUser;
        }

        if (SessionManager.getCurrentUser() != null && SessionManager.getCurrentUser().jid.equals(jid)) {
            return SessionManager.getCurrentUserInfo();
        }

        info = userCache.get(jid);
        // The database is read only on a cache miss when queryDb is true, and a row that is found
        // is cached so the next lookup skips the DAO.
        if (queryDb && info == null) {
            info = UserInfoDAO.queryUserInfoByJid(jid);
            if (info != null) {
                userCache.put(jid, info);
            }
        }
        return info;
    }

    /**
     * 缓存用户信息
     */
    public void cacheUserInfo(UserInfo userInfo) {
        // A null argument is ignored, but a null jid still reaches LruCache.put, which rejects
        // null keys.
        if (userInfo != null) {
            userCache.put(userInfo.jid, userInfo);
        }
    }

    /**
     * 设置关系状态
     */
    public void setFriendState(String jid, int states) {
        // Changes is_friend in place on the object getUserInfo returns, which for the guest or
        // signed-in jid is that profile rather than a cache entry; unknown jids are ignored.
        UserInfo info = getUserInfo(jid);
        if (info != null) {
            info.is_friend = states;
        }
    }

    /**
     * 本地没有这个人的信息时缓存，有时只更新关系状态
     */
    public void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // Goes through getUserInfo, so for the guest jid only officialUser.is_friend changes
            // and nothing is cached; an existing entry keeps all of its other fields.
            UserInfo localUserInfo = getUserInfo(userInfo.jid);
            if (localUserInfo == null) {
                userCache.put(userInfo.jid, userInfo);
            } else {
                localUserInfo.is_friend = userInfo.is_friend;
            }
        }
    }

    /**
     * 如果本地没有这个人的信息才缓存
     */
    public void cacheIfAbsent(UserInfo userInfo) {
        if (userInfo != null) {
            // Reads the cache directly, unlike updateUserInfo, so a guest or signed-in jid can
            // still get a cache entry here.
            UserInfo localUserInfo = userCache.get(userInfo.jid);
            if (localUserInfo == null) {
                userCache.put(userInfo.jid, userInfo);
            }
        }
    }

    public void cacheUserInfos(List<UserInfo> infos) {
        // Overwrites existing entries; the list and each of its elements must be non-null.
        for (int i = 0; i < infos.size(); i++) {
            userCache.put(infos.get(i).jid, infos.get(i));
        }
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        userCache.evictAll();
    }

    /**
     * 从缓存中获取用户信息，没有的话通过网络获取
     */
    public void fetchUserInfo(final String jid, final GroupCache.ResultCallback<UserInfo> callback) {

        //官方id
        if (jid.equals(guestJid)) {
            callback.onGet(officialUser);
            return;
        }

        // Guest, signed-in and cached users are delivered synchronously before this method
        // returns; only a cache miss reaches the network, and the database is not consulted.
        if (jid.equals(SessionManager.getCurrentUser().jid)) {
            callback.onGet(SessionManager.getCurrentUserInfo());
            return;
        }

        if (getUserInfo(jid) != null) {
            callback.onGet(getUserInfo(jid));
            return;
        }

        UserRequest request = new UserRequest();
        request.getUserInfos(jid, new NetCallback<UserInfoMapResult, String>() {
            @Override
            public void onFailed(String errorCode) {
                handleError(errorCode);
            }

            @Override
            public void onSuccess(UserInfoMapResult result) {
                handleResult(result);
            }

            public void handleError(String errorCode) {
                callback.onFail(errorCode);
            }

            public void handleResult(UserInfoMapResult mapResult) {
                if (mapResult != null && mapResult.infos != null
                        && mapResult.infos.containsKey(jid)
                        && mapResult.infos.get(jid) != null) {
                    // Overwrites any entry cached while the request was in flight, then reports
                    // that same object; a missing or null entry for jid is reported as a failure.
                    userCache.put(jid, mapResult.infos.get(jid));
                    callback.onGet(mapResult.infos.get(jid));
                } else {
                    callback.onFail("获取数据失败");
                }
            }
        });
    }

    /**
     * 如果本地没有这个人的信息就调接口获取信息，有就不做
     */
    public void fetchUserInfoIfMissing(final String jid, final NetCallback<UserInfo, String> requestCallback) {
        // When the user is already known, neither callback method is ever called.
        if (getUserInfo(jid) == null) {
            UserRequest request = new UserRequest();
            request.getUserInfos(jid, new NetCallback<UserInfoMapResult, String>() {
                @Override
                public void onFailed(String errorCode) {
                    handleError(errorCode);
                }

                @Override
                public void onSuccess(UserInfoMapResult result) {
                    handleResult(result);
                }

                public void handleError(String errorCode) {
                    // The error code is dropped, and both failure paths pass null.
                    requestCallback.onFailed(null);
                }

                public void handleResult(UserInfoMapResult mapResult) {
                    if (mapResult != null
                            && mapResult.infos != null
                            && mapResult.infos.containsKey(jid)
                            && mapResult.infos.get(jid) != null) {
                        // cacheIfAbsent keeps an entry that arrived during the request, yet the
                        // callback still receives the fetched object.
                        cacheIfAbsent(mapResult.infos.get(jid));
                        requestCallback.onSuccess(mapResult.infos.get(jid));
                    } else {
                        requestCallback.onFailed(null);
                    }
                }
            });
        }
    }

    /**
     * 获取好友列表，并加入缓存
     */
    public void fetchFriends(final GroupCache.ResultCallback<List<UserInfo>> callback) {
        UserRequest userRequest = new UserRequest();
        // Fetches one page from position 0, using the same 1000 that fetchMoreFriends treats as
        // its page size, and leaves offset, hasMore and loading untouched.
        userRequest.getRelationUsers(SessionManager.getCurrentUser().jid, false, 0, 1000, new NetCallback<RelationUsersResult, String>() {
            @Override
            public void onFailed(String errorCode) {
                handleError(errorCode);
            }

            @Override
            public void onSuccess(RelationUsersResult result) {
                handleResult(result);
            }

            public void handleResult(RelationUsersResult relationUsersResult) {
                if (relationUsersResult != null && relationUsersResult.infos != null) {
                    // cacheUserInfo skips null elements, so a null in the list does not stop the
                    // caching.
                    for (UserInfo info : relationUsersResult.infos) {
                        cacheUserInfo(info);
                    }
                    callback.onGet(relationUsersResult.infos);
                } else {
                    // An empty message is passed when the result or its list is null.
                    callback.onFail("");
                }
            }

            public void handleError(String errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    public void resetOffset() {
        offset = 0;
    }

    public boolean loading = false;

    /**
     * 获取更多好友
     */
    public void fetchMoreFriends(final GroupCache.ResultCallback<List<UserInfo>> callback) {
        // Set before the request and cleared in both handlers; this method does not check it, so
        // callers must skip calls while it is true.
        loading = true;
        UserRequest userRequest = new UserRequest();
        userRequest.getRelationUsers(SessionManager.getCurrentUser().jid, false, offset, 1000, new NetCallback<RelationUsersResult, String>() {
            @Override
            public void onFailed(String errorCode) {
                handleError(errorCode);
            }

            @Override
            public void onSuccess(RelationUsersResult result) {
                handleResult(result);
            }

            public void handleResult(RelationUsersResult relationUsersResult) {
                if (relationUsersResult != null && relationUsersResult.infos != null) {
                    // Example: offset 0 returns 1000 users, so hasMore becomes true and offset
                    // becomes 1000; the next call returns 340, so hasMore becomes false and offset
                    // becomes 1340.
                    if (relationUsersResult.infos.size() == 1000) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    cacheUserInfos(relationUsersResult.infos);
                    offset += relationUsersResult.infos.size();
                    callback.onGet(relationUsersResult.infos);
                } else {
                    // A null result leaves offset and hasMore as they were.
                    callback.onFail(null);
                }
                loading = false;
            }

            public void handleError(String errorCode) {
                callback.onFail(null);
                loading = false;
            }
        });
    }
}
