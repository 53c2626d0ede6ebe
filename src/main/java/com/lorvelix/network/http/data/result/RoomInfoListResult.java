package com.lorvelix.network.http.data.result;

import java.io.Serializable;
import java.util.List;

/**
 * A list of rooms.
 */
public class RoomInfoListResult implements Serializable {
    public List<RoomInfo> infos;
}
