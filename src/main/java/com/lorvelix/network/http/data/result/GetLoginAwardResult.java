/*
 * Response whose only extra field is award_gold_num, added to the BaseResult status.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class GetLoginAwardResult extends BaseResult {
    public int award_gold_num;
}
