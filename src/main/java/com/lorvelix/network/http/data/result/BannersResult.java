/*
 * Response wrapper whose banner_list array becomes a list of Banner entries, alongside the
 * BaseResult status fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BannersResult extends BaseResult implements Serializable {

    @SerializedName("banner_list")
    public ArrayList<Banner> activityInfos;

}
