/*
 * Holds two GiftKind lists, free_gift_list and gift_list; unlike the other results, it does not
 * extend BaseResult.
 */
package com.lorvelix.network.http.data.result;

import java.util.List;

public class GiftInfoResult {

    public List<GiftKind> free_gift_list;

    public List<GiftKind> gift_list;

}
