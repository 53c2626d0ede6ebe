/*
 * Inclusive range bounded by min and max, as checked by LevelRoleList.getScoreByCur.
 */
package com.lorvelix.network.http.data.result;

public class LevelInfo {
    public int min;
    public int max;
}
