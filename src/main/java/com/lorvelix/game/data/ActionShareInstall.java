package com.lorvelix.game.data;

/**
 * Whether the app for a share type is installed, as 0/1.
 */
public class ActionShareInstall extends Action {
    public String type;
    public int install;
}
