/*
 * Room record read by Gson from snake_case keys: room ids, game state, entry level, type,
 * declaration, seat and player counts, location data and a related UserInfo. The male and female
 * counts and the coordinates arrive as strings, while dis is a float. location, isFollow and
 * follower_count carry no SerializedName, so they map only from keys with their own names.
 * getPopulation reports online_total.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIP = 1;

    @SerializedName("room_id")
    public long room_id;

    @SerializedName("room_jid")
    public String room_jid;

    /**
     * 房间状态 0= 正在游戏 1= 空闲中
     */
    public int game_stat;

    @SerializedName("name")
    public String name;

    /**
     * expires_date is kept as a raw string, as is ctime; nothing here parses either one as a date.
     */
    @SerializedName("expires_date")
    public String expires_date;

    /**
     * No annotation, so Gson reads this from the pwd key.
     */
    public String pwd;

    /**
     * 准入级别
     * 0=以上 6=六星 5=五星 4=四星 3=三星 2=二心 1=一星
     */
    @SerializedName("enter_priv")
    public int enter_priv;

    /**
     * type=0 表示普通房间, type=1表示VIP房间
     */
    @SerializedName("type")
    public int type;

    @SerializedName("declaration")
    public String declaration;

    /**
     * 从开发层获得
     * 男生人数
     */
    @SerializedName("m")
    public String males;

    /**
     * 从开发层获得
     * 女生人数
     */
    @SerializedName("f")
    public String females;

    /**
     * 从开发层获得
     * 经度
     */
    @SerializedName("lng")
    public String lng;

    /**
     * 从开发层获得
     * 纬度
     */
    @SerializedName("lat")
    public String lat;

    /**
     * Distance parsed as a float, while the lng and lat coordinates above stay strings.
     */
    @SerializedName("dis")
    public float dis;

    @SerializedName("userinfo")
    public UserInfo userInfo;

    /**
     * 从开发层获得
     * 房间地址
     */
    public String location;

    /**
     * 从开发层获得
     * 是否关注房间
     */
    public boolean isFollow;

    /**
     * 游戏id
     */
    @SerializedName("game_id")
    public String game_id;

    /**
     * 游戏名
     */
    @SerializedName("game_name")
    public String game_name;

    /**
     * 总人数
     */
    @SerializedName("online_total")
    public int online_total;

    /**
     * 在线人数
     */
    @SerializedName("online_players")
    public int online_players;

    /**
     * 开放座位数
     */
    @SerializedName("seat_open")
    public int seat_open;

    /**
     * 最大座位
     */
    @SerializedName("seat_max")
    public int seat_max;

    /**
     * 关注的用户个数
     */
    public int follower_count;

    @SerializedName("ctime")
    public String ctime;

    /**
     * Nests another RoomInfo of the same type under the roominfo key; it stays null when the key
     * is absent.
     */
    @SerializedName("roominfo")
    public RoomInfo roominfo;


    /**
     * Returns online_total, not online_players.
     */
    public int getPopulation() {
        return online_total;
    }
}
