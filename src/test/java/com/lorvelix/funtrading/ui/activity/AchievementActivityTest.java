/*
 * Plays two rounds in a fresh room by sending game-scene messages through the bridge, with a
 * GameRoomPeer watching the room's server. It leaves the room, opens the game history, and checks
 * each row's result and mvp mark, newest first. It then checks the first row's review opens the
 * replay page for the last round's game_sn.
 */
package com.lorvelix.funtrading.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.ui.activity.WebViewActivity;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Rounds played to their end in a room list in my game history, newest first; a round opens its replay. */
@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    @After
    public void forgetLastGame() {
        // Clears the stored room so it does not carry into other tests.
        HyConfigPrefs.getInstance().putString("last_game", null);
    }

    @Test
    public void playedRoundsAndReplay() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        String me = SessionManager.getCurrentUser().jid;
        // The room id comes from the last_game value that enterNewRoom left behind. The peer must
        // see me seated as a player before a round starts.
        GameRoomPeer peer = new GameRoomPeer(Long.parseLong(HyConfigPrefs.getInstance().getString("last_game")), 0);
        assertEquals("player", GameRoomActivityTest.awaitPlace(driver, peer, me));

        scene(driver, "{\"type\":\"start_game\"}");
        scene(driver, "{\"type\":\"game_over\",\"winners\":[\"" + peer.jid + "\"],\"roles\":{\"" + me + "\":3}}");
        assertNotNull(peer.next("game_over"));
        scene(driver, "{\"type\":\"start_game\"}");
        scene(driver, "{\"type\":\"game_over\",\"winners\":[\"" + me + "\"],\"roles\":{\"" + me + "\":1},\"mvp\":\"" + me + "\"}");
        // content is itself a JSON string, so it is parsed a second time to reach game_sn.
        long gameSn = JsonParser.parseString(peer.next("game").get("content").getAsString()).getAsJsonObject().get("game_sn").getAsLong();
        assertNotNull(peer.next("game_over"));
        peer.close();

        // Leaves the game scene, and btn_exit then leaves the room before the history is opened.
        Cocos2dBridge.invokeApp("{\"action\":\"cocos_exit\",\"type\":1}");
        driver.settle();
        driver.tap("btn_exit", -1);
        driver.waitFor(800);
        driver.tap("btn_performance", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof AchievementActivity);
        assertEquals("no empty text over the rounds", View.GONE, driver.view("empty_view").getVisibility());
        assertEquals("胜利", ((TextView) driver.find("tv_result").get(0)).getText().toString());
        assertEquals("失败", ((TextView) driver.find("tv_result").get(1)).getText().toString());
        assertEquals(View.VISIBLE, driver.find("iv_mvp").get(0).getVisibility());
        assertEquals(View.GONE, driver.find("iv_mvp").get(1).getVisibility());

        // Row 0 is the newest round, so its replay URL must end with that round's game_sn.
        driver.tap("btn_review", 0);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof WebViewActivity);
        assertTrue(driver.top().getIntent().getStringExtra("url").endsWith("game_sn=" + gameSn));
    }

    /** The game scene's message to the room's server (cocos_web_socket). */
    private static void scene(AppDriver driver, String content) throws Exception {
        // Wraps the content in a cocos_web_socket action and waits 500 ms for each message.
        Cocos2dBridge.invokeApp(new JSONObject().put("action", "cocos_web_socket").put("content", content).toString());
        driver.waitFor(500);
    }
}
