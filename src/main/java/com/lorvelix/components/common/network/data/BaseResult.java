package com.lorvelix.components.common.network.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer envelope: ret and error_code are 0 on success; the payload keys sit next to them.
 */
public class BaseResult implements Serializable {
    public int ret;
    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("error_message")
    public String errorMessage;

    public boolean isSuccess() {
        return ret == 0 && errorCode == 0;
    }
}
