/*
 * Response adding award_gold_num to the BaseResult status fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class InviteResult extends BaseResult {
    public int award_gold_num;
}
