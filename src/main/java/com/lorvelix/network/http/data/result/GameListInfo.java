/*
 * One game entry from the game list response, mapped from snake_case JSON keys. game_id and the
 * version are kept as strings, while the level, time window, player and room fields are ints.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameListInfo implements Serializable {

    @SerializedName("game_id")
    public String game_id;

    @SerializedName("name")
    public String name;

    @SerializedName("game_version")
    public String version;

    /**
     * The resource_url key is read into the field named res.
     */
    @SerializedName("resource_url")
    public String res;

    @SerializedName("icon")
    public String icon;

    @SerializedName("background")
    public String background;

    @SerializedName("intro")
    public String intro;

    @SerializedName("tip")
    public String tip;

    @SerializedName("level_min")
    public int levelMin;

    /**
     * support_app_version stays a raw string; no comparison with the running app version happens
     * here.
     */
    @SerializedName("support_app_version")
    public String supportAppVer;

    //进入游戏房间的时间范围，比如18:00-20:00（可进房）
    @SerializedName("open_time")
    public int openTime;

    /**
     * Like openTime, this is an int, so any conversion to a clock time happens outside this class.
     */
    @SerializedName("close_time")
    public int closeTime;

    @SerializedName("player_min")
    public int player_min;

    @SerializedName("room_type")
    public int roomType;

    @SerializedName("item_background")
    public String item_background;

    @SerializedName("online_players")
    public int online_players;

    @SerializedName("title")
    public String title;

    @SerializedName("ctime")
    public String ctime;

}
