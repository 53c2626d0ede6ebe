package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * The user's notification settings.
 */
public class Setting implements Serializable {
}
