/*
 * The list field holds the Group objects, one per group returned.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.List;

/**
 * The current user's groups.
 */
public class GroupListResult extends BaseResult {
    public List<Group> list;
}
