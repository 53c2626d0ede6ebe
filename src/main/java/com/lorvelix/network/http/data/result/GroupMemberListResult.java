/*
 * The list field holds one GroupMember for each member the server returns.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.List;

/**
 * Members of a group.
 */
public class GroupMemberListResult extends BaseResult {
    public List<GroupMember> list;
}
