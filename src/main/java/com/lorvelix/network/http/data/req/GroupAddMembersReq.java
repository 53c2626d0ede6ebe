package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of adding members to a group or removing them.
 */
public class GroupAddMembersReq {
    @SerializedName("group_id")
    public long groupId;
    @SerializedName("member_list")
    public List<String> memberList;
}
