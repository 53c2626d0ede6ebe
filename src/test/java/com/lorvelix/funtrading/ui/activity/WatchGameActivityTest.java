package com.lorvelix.funtrading.ui.activity;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.funtrading.R;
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

    /** "换一批" shows the next six rooms, each row with only its own room's avatars, and wraps before an empty page. */
    @Test
    public void changesTheBatchAndWrapsToTheFirst() throws Exception {
        long empty = GameRoomPeer.newRoom(2, null);
        for (int i = 0; i < 5; i++) {
            GameRoomPeer.newRoom(2, null);
        }
        long full = GameRoomPeer.newRoom(2, null);
        GameRoomPeer peer = new GameRoomPeer(full, 0);
        peer.next("seat_info");
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("btn_build_room", -1);
        // the first grid is the fun rooms' (type 1), newest first; its footer is not a room
        GridView grid = (GridView) driver.view("grid_view");
        ListAdapter rooms = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 50 && (rooms.getCount() == 0 || driver.dialog() != null); i++) {
            driver.waitFor(100);
        }
        WatchRoomInfo first = (WatchRoomInfo) rooms.getItem(0);
        assertEquals(full, first.room_id);
        assertEquals(peer.jid, first.user_list.get(0).jid);
        assertEquals(1, ((ViewGroup) grid.getChildAt(0).findViewById(R.id.ll_icon)).getChildCount());

        // the next six (a loading dialog shows until they come): row 0, recycled from the full room's, shows the empty room
        driver.tap("btn_change", -1);
        for (int i = 0; i < 50 && driver.dialog() != null; i++) {
            driver.waitFor(100);
        }
        assertEquals(empty, ((WatchRoomInfo) rooms.getItem(0)).room_id);
        assertEquals(0, ((ViewGroup) grid.getChildAt(0).findViewById(R.id.ll_icon)).getChildCount());
        for (int i = 0; i < 20 && ((WatchRoomInfo) rooms.getItem(0)).room_id != full; i++) {
            driver.tap("btn_change", -1);
            for (int j = 0; j < 50 && driver.dialog() != null; j++) {
                driver.waitFor(100);
            }
            assertTrue(rooms.getCount() > 0);
        }
        assertEquals(full, ((WatchRoomInfo) rooms.getItem(0)).room_id);
        peer.close();
    }
}
