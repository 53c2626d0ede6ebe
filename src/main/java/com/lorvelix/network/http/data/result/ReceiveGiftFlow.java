/*
 * Response whose flow_list array maps to ReceiveGift entries in flowList.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReceiveGiftFlow extends BaseResult {
    @SerializedName("flow_list")
    public ArrayList<ReceiveGift> flowList;
}
