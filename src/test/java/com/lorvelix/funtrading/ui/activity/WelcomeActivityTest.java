/*
 * Launches the app from the launch screen in three states: signed out on a first start, signed in
 * through WeChat from a room link, and holding a WeChat token the server no longer knows. The
 * first test checks the files unpacked at launch and that a kept marker stops a second unpack. The
 * second checks that the link's room opens once the degree choice is tapped, and the third that a
 * refused login leaves no dialog.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.game.GameManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;
import com.lorvelix.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The launch screen installs the bundled game and sounds once and, with no login, shows the WeChat button;
 * the link that booted it is handed on to Main after the first login's degree choice.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstLaunchInstallsOnceAndShowsWechatButton() {
        SessionManager.logout(); // a login kept in the app's statics by an earlier test
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.waitFor(300);

        assertTrue(driver.top() instanceof WelcomeActivity);
        assertEquals(View.VISIBLE, driver.view("btn_wechat").getVisibility());
        // The install marker pref holds 7 after the first launch.
        assertEquals(7, HyConfigPrefs.getInstance().getInt("install_verwerewolf", 0));
        // Game 1 at version 2.0 is unpacked under the game dir, with its main.js, and the sound
        // files are placed under the base dir.
        File game = new File(new GameManager().getGameDirPath("1", "2.0"));
        assertTrue(new GameManager().isInstalled("1", "2.0"));
        assertTrue(new File(game, "main.js").exists());
        assertTrue(new File(FileUtils.getBaseDir() + "sounds/pass_press.mp3").exists());

        // Deleting the unpacked game and launching again shows whether the bundle is unpacked a
        // second time; the marker kept in prefs stops it.
        FileUtils.delete(game);
        driver.launch();
        driver.waitFor(300);
        assertFalse("the marker stops a second unzip", game.exists());
    }

    @Test
    public void launchLinkReachesItsRoomAfterTheDegreeChoice() {
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject room = new JsonObject();
            room.addProperty("room_id", 7);
            room.addProperty("game_id", "1");
            // Room 7 must exist in the server state for the link to open it.
            state.rooms.put(7L, room);
        }
        AppDriver driver = TestApp.loginWithWechat(new Intent(Intent.ACTION_VIEW, Uri.parse("funtrading://room/7"))
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        driver.tap("view_a", -1);
        driver.waitFor(300);

        assertTrue(driver.top() instanceof GameRoomActivity);
        // The room id reaches GameRoomActivity as the string "7".
        assertEquals("7", driver.top().getIntent().getStringExtra("extra_room_id"));
    }

    @Test
    public void refusedWechatLoginClosesTheSpinner() {
        // The first login stores a WeChat token in ConfigCache. Logout ends the session, but the
        // token stays there to be removed from the server below.
        TestApp.loginWithWechat();
        SessionManager.logout();
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // the server no longer knows the WeChat token the app kept
            state.wechatTokens.remove(ConfigCache.getInstance().getObject(WXTokenInfo.class).accessToken);
        }
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.tap("btn_wechat", -1);
        driver.waitFor(500);

        assertTrue(driver.top() instanceof WelcomeActivity);
        // A refused login must close its progress dialog.
        assertNull("no spinner left over the login buttons", driver.dialog());
    }
}
