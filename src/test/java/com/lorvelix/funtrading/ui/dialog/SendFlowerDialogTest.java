/*
 * Opens SendFlowerDialog for a second player, whom GameRoomPeer seats in a newly entered room, by
 * simulating the scene's cocos_send_flower action with that player's jid. A default gift takes
 * this user from 100 to 90 gold, both on the server and in the session cache. It credits the peer
 * with 10 received flowers and ends with an app_send_gift_success message to the scene. A count
 * too large for the balance is refused locally before any request, and again by the server when
 * the local balance is forced high.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A gift from the room to a player, and the balance checks before and after the server. */
@RunWith(RobolectricTestRunner.class)
public class SendFlowerDialogTest {

    private GameRoomPeer openGiftDialogForPeer(AppDriver driver) throws Exception {
        RoomInfo room = ReflectionHelpers.getField(driver.top(), "roomInfo");
        // The peer joins over its own connection; each test closes it at the end.
        GameRoomPeer peer = new GameRoomPeer(room.room_id, 0);
        driver.waitFor(300);
        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_send_flower", "{\"jid\":\"" + peer.jid + "\"}");
        driver.waitFor(300);
        assertTrue(driver.dialog() instanceof SendFlowerDialog);
        return peer;
    }

    @Test
    public void giftToAPlayerTakesGoldAndTellsTheScene() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        GameRoomPeer peer = openGiftDialogForPeer(driver);

        driver.tap("btn_confirm", -1);
        driver.waitFor(300);

        String me = SessionManager.getCurrentUser().jid;
        assertEquals(90, TestApp.server().getState().user(me).get("gold_num").getAsInt());
        assertEquals(90, SessionManager.getCurrentUserInfo().gold_num);
        assertEquals(10, TestApp.server().getState().user(peer.jid).get("receive_flowers").getAsInt());
        List<String> sent = Cocos2dxJavascriptJavaBridge.sentToScene();
        // Only the newest message sent to the scene is checked, so the success notice must be the
        // last one.
        String last = sent.get(sent.size() - 1);
        assertTrue(last.contains("app_send_gift_success") && last.contains(peer.jid));
        peer.close();
    }

    @Test
    public void giftRefusedForShortBalanceHereOrOnTheServer() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        GameRoomPeer peer = openGiftDialogForPeer(driver);
        String me = SessionManager.getCurrentUser().jid;

        driver.tap("tv_count", -1);
        driver.tap("tv_99", -1);
        driver.tap("btn_confirm", -1);
        assertEquals("金币不足，立即购买?", ((TextView) driver.view("alert_content")).getText().toString());
        // The server still holding 100 shows the refusal came before any gift was charged.
        assertEquals(100, TestApp.server().getState().user(me).get("gold_num").getAsInt());
        driver.tap("cancel", -1);

        // Forcing a large balance in the session cache gets past the local check, so this second
        // refusal must come from the server, which still holds 100.
        SessionManager.getCurrentUserInfo().gold_num = 100000;
        driver.tap("btn_confirm", -1);
        driver.waitFor(300);
        assertEquals("金币不足，立即购买?", ((TextView) driver.view("alert_content")).getText().toString());
        assertEquals(100, TestApp.server().getState().user(me).get("gold_num").getAsInt());
        peer.close();
    }
}
