/*
 * Per-user game statistics mapped by Gson: overall win and escape rates, play count and game id,
 * with per-role figures in role_data and game records in history_data.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameData implements Serializable {

    public String jid;
    @SerializedName("win_rate")
    public int winRate;

    /**
     * These two lists have no SerializedName, so their JSON keys are the field names themselves.
     */
    public ArrayList<Role> role_data;

    public ArrayList<History> history_data;

    @SerializedName("game_id")
    public long gameId;


    @SerializedName("play_count")
    public int playCount;

    @SerializedName("escape_rate")
    public int escapeRate;
}
