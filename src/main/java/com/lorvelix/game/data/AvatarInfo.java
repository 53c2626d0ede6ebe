/*
 * Holds a single avatar string and has no behaviour.
 */
package com.lorvelix.game.data;

public class AvatarInfo {
    public String avatar;
}
