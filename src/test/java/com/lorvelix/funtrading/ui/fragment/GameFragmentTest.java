/*
 * Drives the home tab's game list through openGameList, which logs in with WeChat, opens view_a
 * and dismisses any dialog shown there. With teach1 unset, row 1 offers TeachDialog before the
 * room, and row 2 is refused below level 10. Server refusals are staged by editing ServerState:
 * credit 50 brings a LessCreditDialog that closes by itself, and a suspension 75 seconds ahead
 * brings a CountdownDialog. A separate mobile account at level 10 opens row 2 directly.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.dialog.CountdownDialog;
import com.lorvelix.funtrading.ui.dialog.LessCreditDialog;
import com.lorvelix.funtrading.ui.dialog.TeachDialog;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game list, the tutorial prompt, quick match, the refusals the list checks or the server sends, and the
 * level gate that the account's level opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    private static AppDriver openGameList() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        // Whatever dialog the tab opens first is closed so that later taps reach the list.
        if (driver.dialog() != null) {
            driver.back();
        }
        return driver;
    }

    @Test
    public void quickMatchReachesTheRoomScreen() {
        AppDriver driver = openGameList();
        // With teach1 false the tutorial prompt comes before quick match, and btn_skip then goes
        // on to the room.
        HyConfigPrefs.getInstance().putBoolean("teach1", false);
        driver.tap("listview", 1);
        assertTrue(driver.dialog() instanceof TeachDialog);
        driver.tap("btn_skip", -1);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof GameRoomActivity);
    }

    @Test
    public void lockedGameLowCreditAndSuspensionAreRefused() {
        AppDriver driver = openGameList();
        driver.tap("listview", 2);
        assertEquals("排位赛用于熟练玩家之间竞技和段位评定\n需要Lv.10或以上才能解锁", text(driver, "alert_content"));
        driver.back();

        String me = SessionManager.getCurrentUserInfo().jid;
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            state.user(me).addProperty("credit", 50);
        }
        // Marked seen so the tutorial does not cover the refusal under test.
        HyConfigPrefs.getInstance().putBoolean("teach1", true);
        driver.tap("listview", 1);
        driver.waitFor(300);
        LessCreditDialog lessCredit = (LessCreditDialog) driver.dialog();
        assertEquals("信用分低于60，暂时不能匹配游戏", text(driver, "tv_des"));
        // The dialog must hide itself within this wait of 2100, with no tap.
        driver.waitFor(2100);
        assertFalse(lessCredit.isShowing());

        synchronized (state) {
            state.user(me).addProperty("credit", 100);
            // 75000 ms ahead is 1 minute 15 seconds, so the countdown should read 01:1x when the
            // dialog appears a moment later.
            state.suspendedUntil.put(me, System.currentTimeMillis() + 75000);
        }
        driver.tap("listview", 1);
        driver.waitFor(300);
        assertTrue(driver.dialog() instanceof CountdownDialog);
        // Only the prefix is checked because some seconds pass before the text is read.
        assertTrue(text(driver, "tv_time").startsWith("01:1"));
        assertFalse(driver.top() instanceof GameRoomActivity);
    }

    @Test
    public void rankedGameOpensForAnAccountAtItsLevel() {
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject user = state.newUser("lv10");
            user.addProperty("level", 10);
            user.addProperty("degree", 1);
            state.accounts.put("008613500000010", new String[]{user.get("jid").getAsString(), "pw1234"});
        }
        // The static session may still hold a user from an earlier test; logging out makes the
        // launch show the phone login form.
        SessionManager.logout();
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.type("et_phone_num", "13500000010");
        driver.type("et_password", "pw1234");
        driver.tap("btn_login", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("listview", 2);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof GameRoomActivity);
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
