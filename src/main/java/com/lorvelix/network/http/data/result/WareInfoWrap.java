package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A goods item sent as a chat message.
 */
public class WareInfoWrap implements Serializable {
    public WareInfo shop;
}
