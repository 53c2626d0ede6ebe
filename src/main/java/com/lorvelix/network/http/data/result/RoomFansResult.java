/*
 * Nests the fans under room_fans, and wraps each fan's profile in a Fan object under userinfo.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A page of a room's fans.
 */
public class RoomFansResult extends BaseResult {
    @SerializedName("room_fans")
    public RoomFans roomFans;

    /**
     * Adds a middle level, so the fans list sits inside room_fans instead of at the top of the
     * reply.
     */
    public static class RoomFans implements Serializable {
        public List<Fan> fans;
    }

    public static class Fan implements Serializable {
        public UserInfo userinfo;
    }
}
