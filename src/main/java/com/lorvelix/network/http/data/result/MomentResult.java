package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * Answer to a published moment.
 */
public class MomentResult extends BaseResult {
}
