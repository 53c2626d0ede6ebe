/*
 * Groups a list of SUserInfo with an award amount; with no annotations, the keys are the field
 * names.
 */
package com.lorvelix.network.http.data.result;

import java.util.ArrayList;

public class InviteActureInfo {

    public ArrayList<SUserInfo> infos;
    public int award;
}
