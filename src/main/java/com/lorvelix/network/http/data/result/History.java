package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * One game record. result uses the HistoryCodes.Result values and honor the HistoryCodes.Honor values.
 */
public class History implements Serializable {

    /**
     * 战绩记录产生时间
     */
    public String ctime;

    /**
     * 游戏ID
     */
    public String game_id;

    //** Not in protocol //
    public String name;

    /**
     * 游戏场次
     */
    public long game_sn;

    /**
     * 胜率
     */
    public int win_rate;

    /**
     * 结果
     * 输 = -1
     * 平局 = 0
     * 赢 = 1
     * 逃跑 = 2
     */
    public int result;

    /**
     * 角色 2=村民 1=狼人 3=预言家 4=女巫 5=猎人 6=守卫 7=魔术师
     */
    public int role;


    /**
     * 勋章
     * 0=无勋章 1=MVP 2=先刀
     */
    public int[] honor;

    /**
     * 行为
     * 0=杀 1=毒 2=救 3=验 4=发动技能 5=自爆 6=遗言
     */
    public int action;

    /**
     * Unlisted role codes come back as 未知.
     */
    public String getRoleString() {
        return Role.getRoleString(role);
    }
}
