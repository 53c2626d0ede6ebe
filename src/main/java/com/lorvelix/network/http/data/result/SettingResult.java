/*
 * Result whose only payload is one SettingInfo in setting.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class SettingResult extends BaseResult {
    public SettingInfo setting;
}
