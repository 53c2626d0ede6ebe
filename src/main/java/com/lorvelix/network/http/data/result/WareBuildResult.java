package com.lorvelix.network.http.data.result;

/**
 * Goods of the user's building.
 */
public class WareBuildResult extends BaseWareResult {
}
