/*
 * The info field carries one Group object.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * One group.
 */
public class GroupResult extends BaseResult {
    public Group info;
}
