/*
 * Returned by both UserRequest.getUserInfos overloads; infos maps each jid to its UserInfo.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import java.util.HashMap;

/**
 * Profiles keyed by jid.
 */
public class UserInfoMapResult extends BaseResult {
    public HashMap<String, UserInfo> infos;
}
