/*
 * Response carrying two GameList pages, one from game_list and one from hidden_game_list, each
 * with its own total count.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class GameListResult extends BaseResult {

    @SerializedName("game_list")
    public GameList game_list;

    @SerializedName("hidden_game_list")
    public GameList hidden_game_list;

}
