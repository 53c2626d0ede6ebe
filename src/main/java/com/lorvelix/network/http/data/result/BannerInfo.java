package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A banner of the goods index; ad_type 1 is a banner.
 */
public class BannerInfo implements Serializable {
    public int ad_type;
    public String image;
}
