/*
 * Logs in with WeChat, leaves whatever view_a opened, enters the room list, picks row 6 and taps
 * btn_build, then waits for GameRoomActivity. It checks two things: the room passed in the
 * launching intent has type 4, and the test server records that room's id as this user's
 * own_room_id.
 */
package com.lorvelix.funtrading.ui.dialog;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's room dialog creates a room of the chosen type and opens it. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomDialogTest {

    @Test
    public void createsTheChosenRoomTypeAndOpensIt() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("btn_enter_room", -1);
        driver.tap("listview", 6);
        driver.tap("btn_build", -1);
        // Creating the room finishes later, so this polls at most 50 times with waitFor(100) and
        // stops once the room screen is on top; the assertion below fails if it never came.
        for (int i = 0; i < 50 && !(driver.top() instanceof GameRoomActivity); i++) {
            driver.waitFor(100);
        }

        assertTrue(driver.top() instanceof GameRoomActivity);
        RoomInfo room = (RoomInfo) driver.top().getIntent().getSerializableExtra("extra_room_info");
        assertEquals(4, room.type);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject me = state.user(SessionManager.getCurrentUser().jid);
            assertEquals(room.room_id, me.get("own_room_id").getAsLong());
        }
    }
}
