package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.db.bean.UserInfo;
import java.io.Serializable;

/**
 * Who posted a wish; anonymous 1 hides them.
 */
public class WishPostInfo implements Serializable {
    public int anonymous;
    public String intro;
    @SerializedName("userinfo")
    public UserInfo userInfo;
}
