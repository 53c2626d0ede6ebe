package com.lorvelix.network.http.data.result;

import java.util.List;

/**
 * Goods of the user's company, with its banners.
 */
public class WareCompanyResult extends BaseWareResult {
    public CompanyInfo company_info;
    public List<BannerInfo> act_list;
}
