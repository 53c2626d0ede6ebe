package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

/**
 * Body of setting a group member's admin rights (bit 0 invite, bit 1 kick).
 */
public class SetPrivReq {
    @SerializedName("group_id")
    public long groupId;
    public String jid;
    @SerializedName("admin_priv")
    public int adminPriv;
}
