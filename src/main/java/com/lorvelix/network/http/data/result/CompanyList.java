package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.ArrayList;

/**
 * Companies from a search or nearby.
 */
public class CompanyList extends BaseResult {
    public ArrayList<CompanyInfo> list;
}
