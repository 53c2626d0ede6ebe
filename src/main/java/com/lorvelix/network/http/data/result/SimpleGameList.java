/*
 * Result whose only payload is the game_list list of GameListInfo entries.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.ArrayList;

public class SimpleGameList extends BaseResult {

    public ArrayList<GameListInfo> game_list;
}
