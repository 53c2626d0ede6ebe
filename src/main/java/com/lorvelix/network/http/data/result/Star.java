/*
 * Holds an integer range as a min and max pair.
 */
package com.lorvelix.network.http.data.result;

public class Star {
    public int min;
    public int max;
}
