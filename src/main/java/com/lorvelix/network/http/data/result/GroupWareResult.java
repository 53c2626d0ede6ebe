package com.lorvelix.network.http.data.result;

/**
 * Goods shared in a group.
 */
public class GroupWareResult extends BaseWareResult {
}
