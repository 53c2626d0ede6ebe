package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.components.common.network.data.BaseResult;

/**
 * A company found or added by name.
 */
public class CompanyResult extends BaseResult {
    @SerializedName("company_info")
    public CompanyInfo companyInfo;
}
