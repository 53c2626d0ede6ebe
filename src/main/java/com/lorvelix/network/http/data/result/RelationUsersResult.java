package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import java.util.ArrayList;

/**
 * Friends of a user: their count, jids and profiles (built from FriendListResult).
 */
public class RelationUsersResult extends BaseResult {
    public int count;
    public String[] jids;
    public ArrayList<UserInfo> infos;
}
