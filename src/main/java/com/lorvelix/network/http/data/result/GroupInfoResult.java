package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.List;

/**
 * A created group and its members.
 */
public class GroupInfoResult extends BaseResult {
    public Group info;
    public List<GroupMember> member_list;
}
