/*
 * Action holding a success flag, a type and GameData.
 */
package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.GameData;

public class ActionPersonInfo extends Action {

    public int is_success;
    public String type;
    public GameData person_info;
}
