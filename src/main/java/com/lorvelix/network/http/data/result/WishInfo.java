/*
 * Serializable wish record whose poster details sit in a nested WishPostInfo.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A wish.
 */
public class WishInfo implements Serializable {
    public String avatar;
    public String title;
    public int good_count;
    public WishPostInfo post_info;
}
