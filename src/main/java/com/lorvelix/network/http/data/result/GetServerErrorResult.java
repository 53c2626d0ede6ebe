/*
 * Error response that adds suspend_expire_time as an int on top of the BaseResult status fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class GetServerErrorResult extends BaseResult {
    public int suspend_expire_time;
}
