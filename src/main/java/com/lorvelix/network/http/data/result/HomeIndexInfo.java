package com.lorvelix.network.http.data.result;

import java.util.ArrayList;

/**
 * State of one goods index page.
 */
public class HomeIndexInfo {
    public int page;
    public ArrayList<WareInfo> list = new ArrayList<>();
    public BannerInfo bannerInfo;
}
