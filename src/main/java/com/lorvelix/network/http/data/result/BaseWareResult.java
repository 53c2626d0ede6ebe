/*
 * The list of WareInfo is reused unchanged by GroupWareResult and WareBuildResult.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.List;

/**
 * A page of goods.
 */
public class BaseWareResult extends BaseResult {
    public List<WareInfo> list;
}
