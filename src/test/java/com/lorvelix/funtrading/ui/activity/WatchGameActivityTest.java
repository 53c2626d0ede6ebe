package com.lorvelix.funtrading.ui.activity;

import android.widget.GridView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.WatchRoomInfo;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The spectate list shows rooms to watch; a tap enters one as audience. */
@RunWith(RobolectricTestRunner.class)
public class WatchGameActivityTest {

    /** A room entered is rejoined by the next home screen in this JVM (the prefs object is cached). */
    @After
    public void forgetLastGame() {
        HyConfigPrefs.getInstance().putString("last_game", null);
    }

    @Test
    public void watchesARoomFromTheList() throws Exception {
        long roomId = GameRoomPeer.newRoom(2, null);
        GameRoomPeer peer = new GameRoomPeer(roomId, 0);
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("btn_build_room", -1);
        assertTrue(driver.top() instanceof WatchGameActivity);
        GridView grid = (GridView) driver.view("grid_view");
        for (int i = 0; i < 50 && grid.getAdapter().getCount() == 0; i++) {
            driver.waitFor(100);
        }
        assertEquals(roomId, ((WatchRoomInfo) grid.getAdapter().getItem(0)).room_id);

        driver.tap("grid_view", 0);
        for (int i = 0; i < 50 && driver.view("ok") == null; i++) {
            driver.waitFor(100);
        }
        driver.tap("ok", -1);
        assertEquals("visitor", GameRoomActivityTest.awaitPlace(driver, peer, SessionManager.getCurrentUser().jid));
        peer.close();
    }
}
