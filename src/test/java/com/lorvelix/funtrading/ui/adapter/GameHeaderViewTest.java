/*
 * Enters rooms through the home tab's room-number input, using rooms made with GameRoomPeer and
 * edited in the server state. enterByNumber types the number and polls until the room opens or an
 * alert shows, and home signs in and clears the degree choice. The tests check a plain entry, the
 * answers for finished and started games, and the room list that opens when the user's own room
 * has been removed.
 */
package com.lorvelix.funtrading.ui.adapter;

import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.funtrading.ui.activity.EntryGameRoomActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Entering a room by its number from the home tab, and what the room's game state allows. */
@RunWith(RobolectricTestRunner.class)
public class GameHeaderViewTest {

    private static AppDriver enterByNumber(AppDriver driver, long roomId) {
        driver.tap("btn_enter_room", -1);
        driver.type("et_input", String.valueOf(roomId));
        driver.tap("btn_enter", -1);
        // Polls up to 50 times at 100 ms, five seconds in all, and stops early once either the
        // room screen or an alert is up. On timeout it simply returns, and the caller's assertions
        // fail.
        for (int i = 0; i < 50 && !(driver.top() instanceof GameRoomActivity) && driver.view("alert_content") == null; i++) {
            driver.waitFor(100);
        }
        return driver;
    }

    private static AppDriver home() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        return driver;
    }

    @Test
    public void entersARoomByItsNumber() {
        long roomId = GameRoomPeer.newRoom(2, null);
        AppDriver driver = enterByNumber(home(), roomId);
        assertTrue(driver.top() instanceof GameRoomActivity);
        // The room info handed to GameRoomActivity is for the number that was typed.
        RoomInfo room = (RoomInfo) driver.top().getIntent().getSerializableExtra("extra_room_info");
        assertEquals(roomId, room.room_id);
    }

    @Test
    public void finishedGameIsRefusedAndStartedGameIsWatched() {
        AppDriver driver = home();
        long finished = GameRoomPeer.newRoom(2, null);
        long started = GameRoomPeer.newRoom(2, null);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // game_stat -1 goes on the room expected to be refused and 1 on the one expected to be
            // watched, and each gets its own alert below.
            state.rooms.get(finished).addProperty("game_stat", -1);
            state.rooms.get(started).addProperty("game_stat", 1);
        }
        enterByNumber(driver, finished);
        assertEquals("游戏已结束", text(driver, "alert_content"));
        assertFalse(driver.top() instanceof GameRoomActivity);
        // Back closes the alert before the next entry.
        driver.back();

        enterByNumber(driver, started);
        assertEquals("游戏已开始\n你将以观众身份进入", text(driver, "alert_content"));
        assertFalse(driver.top() instanceof GameRoomActivity);
        // Confirming enters the started room as audience.
        driver.tap("confirm", -1);
        assertTrue(driver.top() instanceof GameRoomActivity);
    }

    @Test
    public void roomListOpensWhenTheOwnRoomIsGone() {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        long own = SessionManager.getCurrentUserInfo().own_room_id;
        assertTrue(own != 0);
        // Leaves the room through the game bridge's exit action, then the exit button, and waits
        // up to 3 s for the home tab's right_container.
        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_exit", "{\"type\":1}");
        driver.waitFor(300);
        driver.tap("btn_exit", -1);
        for (int i = 0; i < 30 && driver.view("right_container") == null; i++) {
            driver.waitFor(100);
        }
        // Clearing last_game keeps the home screen from rejoining the room, so only the removed
        // own room decides what right_container opens.
        HyConfigPrefs.getInstance().putString("last_game", null);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // Removing the own room from the server makes the right_container tap open the room
            // list.
            state.rooms.remove(own);
        }
        driver.tap("right_container", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof EntryGameRoomActivity);
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
