package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import java.util.ArrayList;

/**
 * Buildings from a search or of a company.
 */
public class BuildingList extends BaseResult {
    public ArrayList<BuildInfo> list;
}
