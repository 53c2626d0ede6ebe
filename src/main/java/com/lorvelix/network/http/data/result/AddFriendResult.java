package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * Answer to a friend request.
 */
public class AddFriendResult extends BaseResult {
}
