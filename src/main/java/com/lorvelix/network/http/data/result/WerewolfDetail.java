/*
 * Result whose only payload is one GameData in game_data.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class WerewolfDetail extends BaseResult {
    public GameData game_data;
}
