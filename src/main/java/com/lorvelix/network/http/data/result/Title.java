/*
 * Serializable pair of a title string and its numeric type.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class Title implements Serializable {
    public String title;

    public int title_type;
}
