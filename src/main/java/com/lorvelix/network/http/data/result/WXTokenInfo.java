/*
 * Holds a WeChat OAuth token as read from snake_case JSON, plus unannotated fields recorded beside
 * it.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * WeChat OAuth token; the last three fields are kept locally only.
 */
public class WXTokenInfo implements Serializable {
    @SerializedName("access_token")
    public String accessToken;
    /**
     * A long, the same type that UserRequest.loginByWechat takes for expires_in.
     */
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("openid")
    public String openId;
    @SerializedName("unionid")
    public String unionId;
    /**
     * scope has no annotation, so its JSON key is the field name itself.
     */
    public String scope;
    public long refreshTokenTime;
    public long updateTime;
    public String versionName;
}
