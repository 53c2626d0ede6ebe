/*
 * Wraps a map of level ranges and maps a value to the upper bound of the range that holds it.
 */
package com.lorvelix.network.http.data.result;

import java.util.HashMap;

public class LevelRoleList {

    public LevelRoleList(HashMap<Integer, LevelInfo> levels) {
        this.levels = levels;
    }

    public HashMap<Integer, LevelInfo> levels;

    /**
     * Scans keys 1 to levels.size() in order and returns the first matching max, or 10000 when
     * none match. For example, with 1:[0,99] and 2:[100,199], 150 returns 199.
     */
    public int getScoreByCur(int linkRate) {
        int scoreNum = 10000;
        LevelInfo levelInfo = null;
        for (int i = 1; i < levels.size() + 1; i++) {
            levelInfo = levels.get(i);
            if (linkRate >= levelInfo.min && linkRate <= levelInfo.max) {
                scoreNum = levelInfo.max;
                break;
            }
        }
        return scoreNum;
    }
}
