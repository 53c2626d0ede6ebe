/*
 * Action carrying a single integer is_show flag.
 */
package com.lorvelix.game.data;

public class AppActive extends Action {
    public int is_show;
}
