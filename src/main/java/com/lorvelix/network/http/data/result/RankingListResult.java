/*
 * Ranking response holding the int top and the ranked users as a UserInfo list.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;

import java.util.List;

public class RankingListResult extends BaseResult {

    /**
     * 排行榜的总数量
     */
    public int top;


    /**
     * 排行榜
     */
    public List<UserInfo> list;

}
