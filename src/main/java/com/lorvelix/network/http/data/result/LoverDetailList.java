/*
 * Response whose beloved_list array maps to the LoverDetail entries in lovers.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoverDetailList extends BaseResult {

    @SerializedName("beloved_list")
    public ArrayList<LoverDetail> lovers;

}
