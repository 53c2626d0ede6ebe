/*
 * Keeps groups in memory and loads them from GroupApi and UserRequest when they are absent.
 * groupMap holds single groups keyed by the decimal string of groupId. groupList is a separate
 * list and is not kept in step with groupMap. Lookups check the map first. On a miss, getGroup and
 * getMember fetch the group, store it, then fetch its members. getGroup also fills each member
 * from user-info lookups before answering. fetchGroups replaces the whole map with the server's
 * list and carries over member lists already loaded. All state is static and shared by every
 * caller.
 */
package com.lorvelix.cache;

import android.text.TextUtils;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.GroupApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupListResult;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.network.http.data.result.GroupResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.app.AppContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群信息的内存缓存
 */
public class GroupCache {
    /**
     * Every writer uses String.valueOf(groupId) as the key, so getCachedGroup(5) looks up "5".
     * fetchGroups swaps in a new map instead of editing this one, so groups missing from the
     * server list disappear.
     */
    private static ConcurrentHashMap<String, Group> groupMap = new ConcurrentHashMap<>();
    /**
     * Separate from groupMap and filled by getGroupList and fetchGroups. Once set it is reused until
     * a group is cached or a failed load sets it back to null.
     */
    private static List<Group> groupList;

    /*
    cache:仅添加到内存中，不添加到数据库
     */
    public static void cacheGroup(Group group) {
        if (group != null) {
            groupMap.put(String.valueOf(group.groupId), group);
            // The list may lack this group (one just made): the next getGroupList asks the server.
            groupList = null;
        }
    }

    /**
     * Pure memory lookup. It returns null when the id is not cached and never starts a request.
     */
    public static Group getCachedGroup(long id) {
        return groupMap.get(String.valueOf(id));
    }

    /**
     * Appends memberList to group.members and creates the list first if it is null. With cover
     * true the old members are cleared first. Example: members [a,b] with memberList [c] gives [c]
     * when cover is true and [a,b,c] when it is false. A null or empty memberList returns before
     * the clear, so cover never empties a group.
     */
    public static void mergeMembers(Group group, ArrayList<GroupMember> memberList, boolean cover){
        if(group == null || memberList == null || memberList.size() == 0){
            return;
        }
        if(group.members == null){
            group.members = new ArrayList<>();
        }

        if(cover){
            group.members.clear();
        }

        group.members.addAll(memberList);
    }

    /**
     * Answers through callback.onGet with the member whose jid equals jid, or with null when the
     * loaded list has no match. A cached group that already contains the member answers
     * synchronously. Otherwise the members are fetched and replace the cached list. On a cache
     * miss the group itself is fetched and stored first.
     */
    public static void getMember(final long groupId, final String jid, final ResultCallback<GroupMember> callback) {
        Group group = getCachedGroup(groupId);
        if (group == null) {
            GroupApi groupRequest = new GroupApi();
            groupRequest.getGroup(groupId, new NetCallback<GroupResult, String>() {
                @Override
                public void onFailed(String err) {
                    callback.onFail(err);
                }

                @Override
                public void onSuccess(final GroupResult result) {
                    if (result != null) {
                        // The group is stored before its members arrive, so if the member request
                        // fails the group stays cached with no member list.
                        groupMap.put(String.valueOf(groupId), result.info);
                        GroupApi groupRequest = new GroupApi();
                        groupRequest.getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
                            @Override
                            public void onFailed(String err) {
                                callback.onFail(err);
                            }

                            @Override
                            public void onSuccess(final GroupMemberListResult memberResult) {
                                if (memberResult != null && memberResult.list != null) {
                                    // The cast to ArrayList throws ClassCastException if the
                                    // runtime list is of another type.
                                    mergeMembers(result.info,(ArrayList<GroupMember>)memberResult.list, true);
                                    // mergeMembers returns early on an empty list without creating
                                    // members. This guarantees the loop has a list, and an empty
                                    // server list ends in onGet(null).
                                    if (result.info.members == null) {
                                        result.info.members = new ArrayList<>();
                                    }
                                    GroupMember member = null;
                                    for (GroupMember candidate : result.info.members) {
                                        if (candidate.jid.equals(jid)) {
                                            member = candidate;
                                            break;
                                        }
                                    }
                                    final GroupMember finalMember = member;
                                    //更新群成员信息
                                    callback.onGet(finalMember);
                                    // Posted after the callback, so event listeners receive the
                                    // group with its refreshed members.
                                    AppContainer.getInstance().groupEvent.post(result.info);
                                } else {
                                    callback.onFail(null);
                                }
                            }
                        });
                    } else {
                        callback.onFail(null);
                    }
                }
            });
        } else {
            // findMember has already called onGet when it returns true. Returning here keeps the
            // callback from being answered a second time by the network path.
            if (group.members != null && findMember(jid, callback, group)) {
                return;
            }
            GroupApi groupRequest = new GroupApi();
            groupRequest.getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
                @Override
                public void onFailed(String err) {
                    callback.onFail(err);
                }

                @Override
                public void onSuccess(GroupMemberListResult result) {
                    if (result != null && result.list != null) {
                        mergeMembers(group,(ArrayList<GroupMember>)result.list,true);
                        // The member list may still be null after an empty server list. In that
                        // case, or when no jid matches, the caller gets onGet(null). A match was
                        // already answered inside findMember.
                        if (group.members == null || !findMember(jid, callback, group)) {
                            callback.onGet(null);
                        }
                        // Posted whether or not the member was found.
                        AppContainer.getInstance().groupEvent.post(group);
                    } else {
                        callback.onFail(null);
                    }
                }
            });
        }

    }

    /**
     * Linear scan that calls onGet on the first jid match and returns true, so callers must not
     * answer again. It requires group.members to be non-null.
     */
    private static boolean findMember(String jid, ResultCallback<GroupMember> callback, Group group) {
        for (GroupMember member : group.members) {
            if (member.jid.equals(jid)) {
                callback.onGet(member);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes one of three paths. A cached group with members answers synchronously. A cached group
     * without members fetches members plus user infos and attaches them. An uncached group is
     * fetched, stored, and then handled the same way. Every failure passes null to onFail, so
     * server error text is not forwarded.
     */
    public static void getGroup(final long groupId, final ResultCallback<Group> callback) {
        final Group cached = getCachedGroup(groupId);
        // Any non-null member list counts as loaded, even an empty one.
        if (cached != null && cached.members != null) {
            callback.onGet(cached);
        } else if (cached != null) {
            GroupApi groupRequest = new GroupApi();
            groupRequest.getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
                @Override
                public void onFailed(String err) {
                    callback.onFail(null);
                }

                @Override
                public void onSuccess(GroupMemberListResult result) {
                    if (result != null && result.list != null) {
                        // Collects every jid so that all profiles are requested in a single
                        // getUserInfos call.
                        ArrayList<String> jids = new ArrayList<>();
                        for (GroupMember member : result.list) {
                            jids.add(member.jid);
                        }
                        UserRequest request = new UserRequest();
                        request.getUserInfos(jids, new UICallBack<UserInfoMapResult>() {
                            @Override
                            public void onUICallBack(UserInfoMapResult userInfos) {
                                // A null userInfos fails the request. A null infos map still
                                // attaches the members, just without profile data.
                                if (userInfos != null) {
                                    if (userInfos.infos != null) {
                                        for (GroupMember member : result.list) {
                                            // A jid missing from the map passes null to
                                            // fromUserInfo.
                                            member.fromUserInfo(userInfos.infos.get(member.jid));
                                        }
                                    }
                                    // The fetched list replaces the old one outright rather than
                                    // merging, so an empty list becomes an empty, loaded member
                                    // list.
                                    cached.members = result.list;
                                    callback.onGet(cached);
                                } else {
                                    callback.onFail(null);
                                }
                            }
                        });
                    } else {
                        callback.onFail(null);
                    }
                }

            });
        } else {
            GroupApi groupRequest = new GroupApi();
            groupRequest.getGroup(groupId, new NetCallback<GroupResult, String>() {
                @Override
                public void onFailed(String err) {
                    callback.onFail(null);
                }

                @Override
                public void onSuccess(final GroupResult result) {
                    if (result != null) {
                        // As in getMember, the group is cached before members load and stays
                        // cached if the member or user-info request fails.
                        groupMap.put(String.valueOf(groupId), result.info);
                        GroupApi groupRequest = new GroupApi();
                        groupRequest.getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
                            @Override
                            public void onFailed(String err) {
                                callback.onFail(null);
                            }

                            @Override
                            public void onSuccess(final GroupMemberListResult memberResult) {
                                if (memberResult != null && memberResult.list != null) {
                                    ArrayList<String> jids = new ArrayList<>();
                                    for (GroupMember member : memberResult.list) {
                                        jids.add(member.jid);
                                    }
                                    UserRequest request = new UserRequest();
                                    request.getUserInfos(jids, new UICallBack<UserInfoMapResult>() {
                                        @Override
                                        public void onUICallBack(UserInfoMapResult userInfos) {
                                            if (userInfos != null) {
                                                if (userInfos.infos != null) {
                                                    for (GroupMember member : memberResult.list) {
                                                        member.fromUserInfo(userInfos.infos.get(member.jid));
                                                    }
                                                }
                                                // result.info is the same object stored in groupMap,
                                                // so the cached entry gains these members too.
                                                result.info.members = memberResult.list;
                                                callback.onGet(result.info);
                                            } else {
                                                callback.onFail(null);
                                            }
                                        }
                                    });
                                } else {
                                    callback.onFail(null);
                                }
                            }
                        });
                    } else {
                        callback.onFail(null);
                    }
                }
            });
        }
    }

    /**
     * Refetches the members of the given group in place and replaces them when the server returns
     * a list. It does not add the group to groupMap. A null group returns without ever calling
     * callback, and callback itself may be null.
     */
    public static void loadMembers(Group group, final ResultCallback<Group> callback){
        if(group!=null){
            final Group cachedGroup = group;
            GroupApi groupRequest = new GroupApi();
            groupRequest.getGroupMembers(group.groupId, new NetCallback<GroupMemberListResult, String>() {
                @Override
                public void onFailed(String err) {
                    if(callback!=null)  callback.onFail(err);
                }

                @Override
                public void onSuccess(GroupMemberListResult result) {
                    if (cachedGroup.members == null) {  //预防NPE
                        cachedGroup.members = new ArrayList<GroupMember>();
                    }
                    // A null result or list keeps the existing members and still reports success.
                    if(result!=null && result.list!=null){
                        cachedGroup.members.clear();
                        cachedGroup.members.addAll(result.list);
                    }
                    if(callback!=null)  callback.onGet(cachedGroup);
                }

            });
        }
    }

    /**
     * A cache miss goes through getGroup, which loads group, members and profiles. A cached group
     * always has its members refetched by loadMembers, with no profile lookup.
     */
    public static void fetchGroup(final long groupId, final ResultCallback<Group> callback) {
        Group group = getCachedGroup(groupId);
        if(group==null){
            getGroup(groupId,callback);
        } else {
            loadMembers(group,callback);
        }
    }

    /**
     * Builds a new map from the server list and copies member lists over from the old map. It then
     * swaps the new map in, stores a fresh list of its values in groupList, and answers with that
     * list.
     */
    public static void fetchGroups(final ResultCallback<List<Group>> callback) {
        GroupApi request = new GroupApi();
        request.getGroupList(new NetCallback<GroupListResult, String>() {
            @Override
            public void onFailed(String err) {
                callback.onFail(err);
            }

            @Override
            public void onSuccess(GroupListResult result) {
                if (result != null && result.list != null) {
                    ConcurrentHashMap<String, Group> map = new ConcurrentHashMap<String, Group>();
                    //将已经获取的群的成员关系，传递过去 避免再次请求
                    for (Group group : result.list) {
                        // Entries with groupId 0 are skipped, so they appear neither in the map
                        // nor in the returned list.
                        if (group.groupId != 0) {
                            map.put(String.valueOf(group.groupId), group);
                            Group cachedGroup = groupMap.get(String.valueOf(group.groupId));
                            if (cachedGroup != null && cachedGroup.members != null) {
                                // The new group shares the same member list object as the old
                                // cached group, not a copy.
                                group.members = cachedGroup.members;
                            }
                        }
                    }
                    // Groups added earlier by cacheGroup or getGroup that the server did not list
                    // are dropped here.
                    groupMap = map;
                    // Order follows ConcurrentHashMap iteration, not server order. Two entries
                    // with the same id collapse into the later one.
                    List<Group> groups = new ArrayList<Group>();
                    for (Map.Entry<String, Group> groupEntry : groupMap.entrySet()) {
                        groups.add(groupEntry.getValue());
                    }
                    groupList = groups;
                    callback.onGet(groups);
                } else {
                    callback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取所有群，内存中没有时从网络拉取
     */
    public static void getCachedGroups(final ResultCallback<List<Group>> callback) {
        // Only an empty map triggers a network fetch. A non-empty map answers synchronously with a
        // snapshot copy, even if it holds just groups cached one at a time.
        if (groupMap == null || groupMap.size() == 0) {
            fetchGroups(callback);
        } else {
            List<Group> groups = new ArrayList<Group>();
            for (Map.Entry<String, Group> groupEntry : groupMap.entrySet()) {
                groups.add(groupEntry.getValue());
            }
            callback.onGet(groups);
        }
    }

    public static void getGroupTitle(long groupId, final ResultCallback<String> callback) {
        // Goes through getGroup, so the group and its members may be loaded from the network
        // before the title is built.
        getGroup(groupId, new ResultCallback<Group>() {
            @Override
            public void onGet(Group group) {
                if (group != null && !TextUtils.isEmpty(group.name)) {
                    callback.onGet(group.name);
                } else {
                    //显示给用户名称
                    callback.onGet(buildGroupTitle(group));
                }
            }

            @Override
            public void onFail(String err) {
                callback.onFail(err);
            }
        });
    }

    /**
     * 构建一个显示给用户看的群聊标题
     */
    public static String buildGroupTitle(Group group) {
        // Fallback title used when the group has neither a name nor members.
        String title = "群聊";
        if (group != null && !TextUtils.isEmpty(group.name)) {
            title = group.name;
            // Names over 15 characters keep 14 and gain "...": a 20-character name becomes 17
            // characters.
            if (title.length() > 15) {
                title = title.substring(0, 14) + "...";
            }
        } else if (group != null && group.members != null && group.members.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            int size = group.members.size();
            // Joins at most the first three member names with "、".
            int max = size > 3 ? 3 : size;
            buffer.append(group.members.get(0).getName());
            for (int i = 1; i < max; i++) {
                buffer.append("、");
                buffer.append(group.members.get(i).getName());
            }
            // Text over 15 characters is cut to 15 and gets "...". Otherwise "..." marks more than
            // three members. Example: Ann, Bob, Cy and Dee give "Ann、Bob、Cy" (10 characters), then
            // "Ann、Bob、Cy...".
            if (buffer.length() > 15) {
                buffer.delete(15, buffer.length());
                buffer.append("...");
            } else if (group.members.size() > 3) {
                buffer.append("...");
            }
            title = buffer.toString();
        }
        return title;
    }

    /**
     * 获取群列表
     */
    public static void getGroupList(final NetCallback<List<Group>, String> callback) {
        // A non-null groupList answers synchronously with no request. The list loaded here is the
        // raw server list and does not update groupMap.
        if (groupList == null) {
            GroupApi groupApi = new GroupApi();
            groupApi.getGroupList(new UICallBack<GroupListResult>() {
                @Override
                public void onUICallBack(GroupListResult result) {
                    // Unlike fetchGroups, this checks isSuccess. Failure clears groupList so the
                    // next call retries.
                    if (result != null && result.isSuccess()) {
                        groupList = result.list;
                        callback.onSuccess(groupList);
                    } else {
                        groupList = null;
                        callback.onFailed("null result");
                    }
                }
            });
        } else {
            callback.onSuccess(groupList);
        }
    }

    /**
     * onGet may receive null, as getMember does when no member matches, and onFail may receive a
     * null message.
     */
    public interface ResultCallback<T> {

        void onGet(T result);

        void onFail(String err);
    }
}
