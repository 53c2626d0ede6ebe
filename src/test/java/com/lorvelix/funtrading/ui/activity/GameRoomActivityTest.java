/*
 * Drives the room screen end to end through the app UI. The tests open a room made by GameRoomPeer
 * and wait on the driver's clock for the UI to answer, then check three things. The first is where
 * the peer places the current user. The second is what the bridge recorded as sent to the scene.
 * The third is the last_game preference. awaitPlace and the waits in each test poll at 100 ms
 * steps up to 50 times, so a step that never happens ends in a failed assertion rather than a
 * hang. The password and version tests stop at the dialogs and never wait for a peer.
 */
package com.lorvelix.funtrading.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.lorvelix.cache.GameListManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The room screen looks up the room, checks it, loads the game, answers the scene and enters over the game socket. */
@RunWith(RobolectricTestRunner.class)
public class GameRoomActivityTest {

    /** A room entered is rejoined by the next home screen in this JVM (the prefs object is cached). */
    @After
    public void forgetLastGame() {
        // loadsTheGameAndEntersTheRoom asserts this key holds the room id, so clearing it here
        // keeps the next test from starting with a room to rejoin.
        HyConfigPrefs.getInstance().putString("last_game", null);
    }

    /**
     * Same login sequence as MainActivityTest.enterMain plus one back press; every test here
     * starts from the driver this returns.
     */
    private static AppDriver home() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        return driver;
    }

    /** Waits until the peer sees jid in the room; returns where ("player" or "visitor"). */
    public static String awaitPlace(AppDriver driver, GameRoomPeer peer, String jid) {
        // At most 50 waits of 100 ms, about five seconds of driver time; if jid never appears the
        // result is null and the caller's assertEquals fails.
        for (int i = 0; i < 50 && peer.placeOf(jid) == null; i++) {
            driver.waitFor(100);
        }
        return peer.placeOf(jid);
    }

    @Test
    public void loadsTheGameAndEntersTheRoom() throws Exception {
        AppDriver driver = home();
        // Game id 1 and a null password; wrongPasswordIsAskedAgain passes "1234" in the same slot
        // to make the room ask for one.
        long roomId = GameRoomPeer.newRoom(1, null);
        GameRoomPeer peer = new GameRoomPeer(roomId, 0);
        GameRoomActivity.launchByRoomId(driver.top(), roomId);
        // The update prompt appears only after the room lookup and its checks, so this waits for
        // the dialog instead of assuming it is already showing.
        for (int i = 0; i < 50 && driver.view("alert_content") == null; i++) {
            driver.waitFor(100);
        }
        assertEquals("当前游戏需要更新!", text(driver, "alert_content"));
        // Accepting the update prompt is what lets loading go on to entering; without this tap the
        // peer never sees the user.
        driver.tap("ok", -1);

        // "player" rather than "visitor" shows the user took a seat, not just a spectator place.
        assertEquals("player", awaitPlace(driver, peer, SessionManager.getCurrentUser().jid));
        assertTrue(driver.top() instanceof GameRoomActivity);
        // The room id is stored as its decimal string, so the comparison goes through
        // String.valueOf.
        assertEquals(String.valueOf(roomId), HyConfigPrefs.getInstance().getString("last_game"));
        // Everything the bridge passed to the scene so far, joined as one string, so the two
        // checks below only need to find the start event and the environment key somewhere in it.
        String scene = Cocos2dxJavascriptJavaBridge.sentToScene().toString();
        assertTrue(scene.contains("'COCOS_GAME_START'"));
        assertTrue(scene.contains("\"app_environment_info\""));
        peer.close();
    }

    @Test
    public void wrongPasswordIsAskedAgain() {
        AppDriver driver = home();
        GameRoomActivity.launchByRoomId(driver.top(), GameRoomPeer.newRoom(1, "1234"));
        for (int i = 0; i < 50 && driver.view("et_input") == null; i++) {
            driver.waitFor(100);
        }
        // A wrong password must leave the same input on screen; the second attempt types into it
        // again.
        driver.type("et_input", "4321");
        driver.tap("btn_ok", -1);
        // The wrong-password hint is shown while the dialog stays open for another try.
        assertEquals(View.VISIBLE, driver.view("tv_pwd_wrong").getVisibility());

        driver.type("et_input", "1234");
        driver.tap("btn_ok", -1);
        // The right password leads to the same update prompt a room without a password shows.
        assertEquals("当前游戏需要更新!", text(driver, "alert_content"));
    }

    @Test
    public void gameNeedingANewerAppIsRefused() {
        AppDriver driver = home();
        // GameListManager is a shared singleton, so this edit stays on the cached game until the
        // finally block puts it back.
        GameListInfo game = GameListManager.getInstance().findGameById("1");
        // Raising the game's required app version to 2.4.1 makes the room check refuse the game
        // before loading.
        game.supportAppVer = "2.4.1";
        try {
            GameRoomActivity.launchByRoomId(driver.top(), GameRoomPeer.newRoom(1, null));
            // Lets the launch settle, then polls until the room screen is gone, because refusal
            // closes it.
            driver.settle();
            for (int i = 0; i < 50 && driver.top() instanceof GameRoomActivity; i++) {
                driver.waitFor(100);
            }
            assertEquals("当前app版本不支持进行该游戏，请更新到最新版", text(driver, "alert_content"));
            assertFalse(driver.top() instanceof GameRoomActivity);
        } finally {
            // Restored even when an assertion fails, so later tests that use game 1 are not
            // refused.
            game.supportAppVer = "2.4.0";
        }
    }

    private static String text(AppDriver driver, String id) {
        // Throws a ClassCastException if the view is not a TextView and a NullPointerException if
        // it is absent.
        return ((TextView) driver.view(id)).getText().toString();
    }
}
