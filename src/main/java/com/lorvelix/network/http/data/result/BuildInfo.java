/*
 * Building id and name, as listed in BuildingList and BuildingResult.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A building.
 */
public class BuildInfo implements Serializable {
    public int build_id;
    public String build_name;
}
