package com.lorvelix.game.data;

/**
 * A message for the game scene; action names what the scene does with it.
 */
public class Action {
    public String action;
}
