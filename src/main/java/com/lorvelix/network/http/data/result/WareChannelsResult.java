/*
 * Response type that adds a list of goods channels to BaseResult.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.List;

/**
 * Goods channels.
 */
public class WareChannelsResult extends BaseResult {
    public List<WareChannelInfo> list;
}
