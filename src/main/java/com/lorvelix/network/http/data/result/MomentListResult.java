/*
 * The list field holds the Moment entries returned by UserRequest.fetchMoments.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Moment;
import java.util.List;

/**
 * Moments of the user's friends.
 */
public class MomentListResult extends BaseResult {
    public List<Moment> list;
}
