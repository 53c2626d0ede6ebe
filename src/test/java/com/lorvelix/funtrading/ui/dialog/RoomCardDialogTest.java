/*
 * Covers two flows around RoomCardDialog, each opened by simulating the scene's cocos_room_detail
 * action through the Cocos2dx bridge. In the owner test, the declaration is edited in
 * EditRoomSpeechActivity and checked both in the server's room record and in the card, which is
 * still showing after the editor closes. In the player test, a room made by GameRoomPeer is
 * entered from a WeChat login and the follow button is toggled twice. Each time the button label
 * and this user's followedRooms set on the server are checked.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.funtrading.ui.activity.EditRoomSpeechActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.server.ServerState;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The owner's room card and a new declaration saved on the server and shown in the card; a player follows
 * another's room from its card and unfollows it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCardDialogTest {

    @Test
    public void ownerChangesTheDeclaration() {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        RoomInfo room = ReflectionHelpers.getField(driver.top(), "roomInfo");

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_room_detail", "{}");
        driver.settle();
        assertTrue(driver.dialog() instanceof RoomCardDialog);
        assertEquals("包间", ((TextView) driver.view("tv_room_type")).getText().toString());
        driver.tap("view_des", -1);
        assertTrue(driver.top() instanceof EditRoomSpeechActivity);
        driver.type("et_single", "今晚狼人杀");
        driver.tap("tv_right", -1);
        driver.waitFor(300);

        assertEquals("今晚狼人杀", TestApp.server().getState().rooms.get(room.room_id).get("declaration").getAsString());
        assertTrue(driver.dialog() instanceof RoomCardDialog);
        assertEquals("今晚狼人杀", ((TextView) driver.view("tv_speech")).getText().toString());
    }

    @Test
    public void playerFollowsAndUnfollowsTheRoom() {
        HyConfigPrefs.getInstance().putString("last_game", (String) null);
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        long roomId = GameRoomPeer.newRoom(1, null);
        GameRoomActivity.launchByRoomId(driver.top(), roomId);
        // Polls at most 50 times for a view with id ok and then taps it. The wait of 1000 that
        // follows gives the room screen time before the card is opened.
        for (int i = 0; i < 50 && driver.view("ok") == null; i++) {
            driver.waitFor(100);
        }
        driver.tap("ok", -1);
        driver.waitFor(1000);
        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_room_detail", "{}");
        driver.settle();
        ServerState state = TestApp.server().getState();
        String me = SessionManager.getCurrentUser().jid;

        driver.tap("btn_follow", -1);
        driver.waitFor(300);
        assertEquals("已关注", ((TextView) driver.view("btn_follow")).getText().toString());
        // followedRooms is read under the state's monitor, as elsewhere in these tests, so the
        // read does not interleave with code that locks the same object.
        synchronized (state) {
            assertTrue(ServerState.setOf(state.followedRooms, me).contains(roomId));
        }
        driver.tap("btn_follow", -1);
        // Tapping the button again while followed opens a list dialog; row 0 is the choice taken
        // here as unfollow.
        driver.tap("list_dialog", 0);
        driver.waitFor(300);
        assertEquals("关注", ((TextView) driver.view("btn_follow")).getText().toString());
        synchronized (state) {
            assertFalse(ServerState.setOf(state.followedRooms, me).contains(roomId));
        }
    }
}
