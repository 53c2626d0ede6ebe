/*
 * Per-invite reward and its cap, both plain ints read from reward and reward_max.
 */
package com.lorvelix.network.http.data.result;

public class InviteRewardInfo {
    public int reward;          //每邀请一个好友获得的奖励
    public int reward_max;      //奖励上限
}
