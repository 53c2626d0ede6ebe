/*
 * Chat group record mapped by Gson: id, name, cover, member counts, notify and QR settings, state,
 * top, and an optional member list.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    /**
     * No STAT_ constant is defined for the value 1.
     */
    public static final int STAT_NORMAL = 0;
    public static final int STAT_REPORTED = 2;
    public static final int STAT_DESTROYED = 3;

    @SerializedName("group_id")
    public long groupId;
    public String name;
    public String cover;
    @SerializedName("member_count")
    public int memberCount;
    public String jid;

    public int type = 0;
    public String nickname;
    @SerializedName("receive_notify")
    public int recieveNotify;
    /**
     * These initialisers supply 50 and 1 when the JSON omits the keys, because Gson can run this
     * class's implicit no-arg constructor.
     */
    @SerializedName("max_member_count")
    public int maxMemberCount = 50;

    @SerializedName("qr_code")
    public int qrCode = 1;  //属否允许以二维码加入... 0 不允许 ... 1 允许

    public int state;

    public List<GroupMember> members;

    public int top;

    /**
     * Starts as an empty string rather than null.
     */
    public String defaultName = "";
}
