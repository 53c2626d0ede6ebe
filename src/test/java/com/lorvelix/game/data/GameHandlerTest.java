/*
 * Drives one round trip between the Cocos scene bridge, the app and a second account on the room
 * socket. A JSON string the scene sends as cocos_web_socket reaches the peer as a game message. A
 * game message from the peer reaches the scene with its content parsed into an object. A voice
 * join reports a status back to the scene, and an exit request with type 0 shows the voice-setting
 * dialog while the room activity stays on top.
 */
package com.lorvelix.game.data;

import com.google.gson.JsonObject;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.dialog.VoiceSettingDialog;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.test.GameRoomPeer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scene's actions reach the room socket, the room's answers reach the scene, voice and exit. */
@RunWith(RobolectricTestRunner.class)
public class GameHandlerTest {

    @Test
    public void sceneTalksToTheRoomThroughTheAppAndJoinsVoice() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        // roomInfo is read by reflection from the room activity to learn which room the app
        // created, so the peer joins that same room.
        RoomInfo room = ReflectionHelpers.getField(driver.top(), "roomInfo");
        GameRoomPeer peer = new GameRoomPeer(room.room_id, 0);
        driver.waitFor(300);

        // The content is a JSON string inside JSON, hence the double escaping; the peer must
        // receive that inner string unchanged.
        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_web_socket", "{\"content\":\"{\\\"say\\\":\\\"hi\\\"}\"}");
        driver.settle();
        JsonObject relayed = peer.next("game");
        assertEquals("{\"say\":\"hi\"}", relayed.get("content").getAsString());

        peer.send("{\"type\":\"game\",\"content\":\"{\\\"vote\\\":3}\"}");
        driver.waitFor(300);
        // On the way back the string content must arrive as a nested object, not as a quoted
        // string.
        assertTrue(sentToScene("\"action\":\"app_web_socket\"").contains("\"content\":{\"vote\":3}"));

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_voice", "{\"type\":\"join_channel\",\"channel_name\":\"room1\"}");
        driver.waitFor(100);
        assertTrue(sentToScene("app_voice_statue").contains("\"type\":0"));

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_exit", "{\"type\":0}");
        driver.settle();
        // This exit request only opens VoiceSettingDialog; GameRoomActivity remains the top
        // activity.
        assertTrue(driver.dialog() instanceof VoiceSettingDialog);
        assertTrue(driver.top() instanceof GameRoomActivity);
        peer.close();
    }

    /**
     * Scans the sent list from newest to oldest, so the latest matching message wins. It returns
     * an empty string when nothing matches, which makes the contains checks fail instead of
     * throwing.
     */
    private static String sentToScene(String part) {
        List<String> sent = Cocos2dxJavascriptJavaBridge.sentToScene();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).contains(part)) {
                return sent.get(i);
            }
        }
        return "";
    }
}
