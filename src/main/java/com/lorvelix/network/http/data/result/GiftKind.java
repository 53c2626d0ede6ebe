/*
 * Gift catalogue entry. type holds TYPE_GOLD or TYPE_DIAMOND, which decides whether gold_num or
 * diamond_num carries the cost.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class GiftKind implements Serializable {

    public static final int TYPE_GOLD = 1;
    public static final int TYPE_DIAMOND = 2;

    public int gift_id;
    public int type;
    public int gold_num;//当gift为是金币礼物，则为=该礼物的金币数
    public int diamond_num;//当gift为是钻石礼物，则为=该礼物的钻石数
    public String name;
    public int charm;
    public String icon;
    public int is_vip;
    public int show_order;
    public String ctime;
    public int state;
    public float price;


    /**
     * selected and count get no special handling here; they start at false and 0 unless the JSON
     * carries those keys.
     */
    public boolean selected;
    public int count;

}
