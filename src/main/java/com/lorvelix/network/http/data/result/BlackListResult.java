/*
 * The blacklists field carries the profiles returned by UserRequest.getBlackList.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import java.util.List;

/**
 * Users on the blacklist.
 */
public class BlackListResult extends BaseResult {
    public List<UserInfo> blacklists;
}
