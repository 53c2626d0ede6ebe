/*
 * Response whose data key holds one LoginAwardInfo beside the BaseResult fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class LoginAwardResult extends BaseResult {
    public LoginAwardInfo data;
}
