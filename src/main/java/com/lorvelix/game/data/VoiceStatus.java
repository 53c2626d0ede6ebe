/*
 * Sent by setVoiceStatus, carrying voice type and command numbers under APP_VOICE_STATUE.
 */
package com.lorvelix.game.data;

public class VoiceStatus extends com.lorvelix.game.data.Action {
    public int type;
    public int command;
}
