/*
 * Holds rank tiers as lists of Star steps and derives the score target for a given tier.
 */
package com.lorvelix.network.http.data.result;

import java.util.ArrayList;

public class RankRuleList {
    public ArrayList<ArrayList<Star>> ranks;

    // linkRate是段位
    public int getNextRankScore(int linkRate) {
        int scoreNum = 1000;
        switch (linkRate) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                try {
                    // For tiers 0 to 4, the target is the min of the first Star in the next tier;
                    // for example, linkRate 2 reads ranks[3][0].min.
                    scoreNum = ranks.get(linkRate+1).get(0).min;
                } catch (Exception e) {
                    e.printStackTrace();
                    scoreNum = 1000;
                }
                break;
            case 5:
                try {
                    // Tier 5 has no next tier, so it uses the max of its fifth Star. A null ranks
                    // or a too-short list ends in the catch and returns 1000.
                    scoreNum = ranks.get(linkRate).get(4).max;
                } catch (Exception e) {
                    e.printStackTrace();
                    scoreNum = 1000;
                }
                break;
            // Any linkRate outside 0 to 5 returns 1000.
            default:
                scoreNum = 1000;
                break;
        }
        return scoreNum;
    }

}
