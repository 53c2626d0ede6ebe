/*
 * Plain holder pairing a GiftKind with a number and an increase_charm value, with no mapping
 * annotations.
 */
package com.lorvelix.network.http.data.result;

public class GiftWrapper {
    public int number;
    public GiftKind gift;
    public int  increase_charm;
}
