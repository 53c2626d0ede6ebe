/*
 * One page of games, with the server's totalcount and the GameListInfo entries in list.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameList implements Serializable {

    @SerializedName("totalcount")
    public int totalcount;

    @SerializedName("list")
    public ArrayList<GameListInfo> list;
}
