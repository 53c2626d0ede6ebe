package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;

import java.util.HashMap;

/**
 * 魅力/鲜花 排行榜
 */
public class RankingCharmFlowerResult extends BaseResult {

    /**
     * 自己排行榜的名次
     */
    public int top;

    /**
     * 排行榜
     */
    public HashMap<String, UserInfo> list;

}
