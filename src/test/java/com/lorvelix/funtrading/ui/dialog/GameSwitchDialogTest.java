/*
 * Enters a new room as its owner and calls the private showSwitchGameDialog by reflection twice,
 * first with the seat state's gameState forced to 1 and then to 0. With 1 it expects a refusal
 * toast and no GameSwitchDialog. With 0 the dialog opens, grid item 1 is confirmed, and the app's
 * sent broadcasts must include the restar_game action.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.content.Intent;

import com.lorvelix.game.data.SeatInfo;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.GameRoomPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner switches the room's game only before a round starts; the room then restarts. */
@RunWith(RobolectricTestRunner.class)
public class GameSwitchDialogTest {

    @Test
    public void switchOnlyBeforeTheGameStarts() {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        SeatInfo seats = ReflectionHelpers.getField(driver.top(), "seatInfo");

        // getField hands back the SeatInfo object the activity itself holds, so writing gameState
        // here changes what the activity sees without any message from the server.
        seats.gameState = 1;
        ReflectionHelpers.callInstanceMethod(driver.top(), "showSwitchGameDialog");
        driver.settle();
        assertEquals("游戏已经开始，不能切换房间", ShadowToast.getTextOfLatestToast());
        assertFalse(driver.dialog() instanceof GameSwitchDialog);

        seats.gameState = 0;
        ReflectionHelpers.callInstanceMethod(driver.top(), "showSwitchGameDialog");
        driver.settle();
        assertTrue(driver.dialog() instanceof GameSwitchDialog);
        driver.tap("grid_view", 1);
        driver.tap("ok", -1);
        driver.waitFor(500);
        List<Intent> sent = shadowOf(driver.app()).getBroadcastIntents();
        boolean restarted = false;
        // Robolectric records every broadcast sent so far, so a match anywhere in the list counts,
        // not only in the last intent.
        for (Intent intent : sent) {
            restarted |= "restar_game".equals(intent.getAction());
        }
        assertTrue(restarted);
    }
}
