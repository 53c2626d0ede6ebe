/*
 * Friend list response that converts itself into a RelationUsersResult. Status fields, the count
 * and the jid array are copied across, and each friend's full UserInfo is collected into the new
 * result.
 */
package com.lorvelix.network.http.data.result;

import android.text.TextUtils;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.entity.Friend;

import java.util.ArrayList;

public class FriendListResult  extends BaseResult {

    public ArrayList<Friend> friends;

    public String[] friend_jids;

    public int friend_count;

    /**
     * Builds a fresh result on each call. infos stays unset when friends is null or empty, and
     * friends whose info is null or has an empty jid are skipped, so infos can hold fewer entries
     * than count.
     */
    public RelationUsersResult relationUsersResult(){
        RelationUsersResult result = new RelationUsersResult();
        result.errorCode = this.errorCode;
        result.errorMessage = this.errorMessage;
        result.count = this.friend_count;
        result.jids = this.friend_jids;
        result.ret = this.ret;

        if(friends != null && friends.size()>0){
            // Capacity matches the friend count; skipped entries just leave the list shorter.
            result.infos = new ArrayList<UserInfo>(friends.size());
            UserInfo info = null;
            for(int i=0;i<friends.size();i++){
                info = friends.get(i).getFullUserInfo();
                if(info != null && !TextUtils.isEmpty(info.jid))
                    result.infos.add(info);
            }
        }
        return result;
    }
}
