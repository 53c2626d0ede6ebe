/*
 * Gson-mapped payload of a goods-related message: the friend, company, shop, wish or group it
 * refers to, plus a title, content, url, action code and room id.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WishPostInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsMsg implements Serializable {

    @SerializedName("friend")
    public UserInfo friend;

    @SerializedName("company")
    public CompanyInfo company;

    @SerializedName("shop")
    public WareInfo shop;

    @SerializedName("wish")
    public WishPostInfo wish;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("url")
    public String url;

    @SerializedName("action")
    public int action;

    @SerializedName("group")
    public Group group;

    @SerializedName("roomid")
    public long roomid;

    public String urlkey;

    public int msgType;

    public int momentnumber;
}
