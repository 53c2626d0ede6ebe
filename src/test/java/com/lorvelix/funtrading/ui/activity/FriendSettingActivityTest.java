/*
 * Opens a friend's settings from the first friend chat and runs alias, block, mute and delete in a
 * fixed order, since each step starts on the screen the last one left. Results are checked in
 * views, in notifications, in the server state under its monitor and through the server's friends
 * list endpoint.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the chat's "more": an alias is the friend's, not my own nickname; a blocked friend's texts do not
 * arrive until unblocked; mute is sent when the screen stops and a muted friend's text posts no notification;
 * deleting the friend ends the relation both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSettingActivityTest {

    @Test
    public void aliasBlockMuteAndDelete() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer peer = new ImPeer("friend", me);
        ServerState state = TestApp.server().getState();
        String myName;
        // My nickname is read first so the test can show that setting the alias leaves it
        // unchanged.
        synchronized (state) {
            myName = state.user(me).get("nickname").getAsString();
        }

        Social.openFirstFriendChat(driver);
        driver.tap("iv_right", -1);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof FriendSettingActivity);

        driver.tap("view_alias", -1);
        driver.type("et_single", "老张");
        driver.tap("tv_right", -1);
        driver.waitFor(500);
        assertEquals("老张", ((TextView) driver.view("tv_alias")).getText().toString());
        synchronized (state) {
            assertEquals(myName, state.user(me).get("nickname").getAsString());
        }

        driver.tap("view_blacklist", -1);
        // Blocking is chosen with the dialog's first item.
        driver.tap("list_dialog", 0);
        driver.waitFor(500);
        assertEquals("已拉黑", ((TextView) driver.view("tv_blacklist")).getText().toString());
        driver.back();
        // While the friend is blocked, his text must not show in the chat.
        peer.sendText(me, "骚扰", "u-1");
        driver.waitFor(800);
        assertTrue(driver.find("tv_txt_content").isEmpty());
        driver.tap("iv_right", -1);
        // Tapping the block row on a blocked friend unblocks him with no dialog item tapped.
        driver.tap("view_blacklist", -1);
        driver.waitFor(500);
        assertEquals("拉黑", ((TextView) driver.view("tv_blacklist")).getText().toString());
        // Mute is toggled, then two backs leave the setting screen and the chat.
        driver.tap("switch_notify", -1);
        driver.back();
        driver.back();
        driver.waitFor(500);
        peer.sendText(me, "你好", "u-2");
        driver.waitFor(1000);
        NotificationManager notifications =
                (NotificationManager) driver.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the peer's jid parsed as an int, and none may exist for
        // the muted friend.
        assertNull(shadowOf(notifications).getNotification(Integer.parseInt(peer.jid)));
        // Reopens the chat: only the text sent after unblocking shows, not the blocked one.
        driver.tap("btn_blue", -1);
        driver.waitFor(500);
        String shown = "";
        for (View text : driver.find("tv_txt_content")) {
            shown += ((TextView) text).getText() + "|";
        }
        assertEquals("你好|", shown);
        // The friend list is fetched straight from the server's HTTP endpoint; the \A delimiter
        // reads the whole response as one string. The first friend must carry the alias as
        // nickname and receive_nofity 0 after the mute.
        JSONObject friend = new JSONObject(new Scanner(new URL(TestApp.server().getUrl()
                + "/api/members/friends/list?jid=" + me).openStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONArray("friends").getJSONObject(0);
        assertEquals("老张", friend.getString("nickname"));
        assertEquals(0, friend.getInt("receive_nofity"));

        driver.tap("iv_right", -1);
        driver.waitFor(300);
        // Deleting the friend must remove each account from the other's friend set on the server.
        driver.tap("btn_delete_friend", -1);
        driver.waitFor(500);
        synchronized (state) {
            assertFalse(ServerState.setOf(state.friends, me).contains(peer.jid));
            assertFalse(ServerState.setOf(state.friends, peer.jid).contains(me));
        }
        peer.close();
    }
}
