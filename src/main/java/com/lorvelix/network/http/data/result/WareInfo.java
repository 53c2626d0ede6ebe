/*
 * Serializable goods item whose fields, prices and times included, are all kept as strings.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A goods item.
 */
public class WareInfo implements Serializable {
    public String thumbnail;
    public String title;
    public String intro;
    public String set_start_price;
    public String expire_time;
}
