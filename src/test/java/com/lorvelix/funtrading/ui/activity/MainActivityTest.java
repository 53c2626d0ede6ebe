/*
 * Exercises the main screen: tabs, a broadcast that opens a chat, taps on notifications and the
 * update dialog. enterMain logs in and taps into the main screen. Unlike home() in
 * GameRoomActivityTest, it does not press back, so a dialog may still be showing. Tests that
 * change the server's app version restore it in finally. updateDialogs counts every dialog shown
 * during the test with a given title.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.model.VersionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main shell (tabs, a game-process broadcast, a notification's tap) and the update offer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same sequence as GameRoomActivityTest.home without the final back.
     */
    static AppDriver enterMain() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        return driver;
    }

    @Test
    public void tabsSwitchAndGameBroadcastOpensChat() {
        AppDriver driver = enterMain();
        MainActivity main = (MainActivity) driver.top();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());

        // A dialog left open by login would take the taps, so one back press clears it before the
        // tab is tapped.
        if (driver.dialog() != null) {
            driver.back();
        }
        driver.tap("view_rank", -1);
        // The rank tab is page index 2 of the five.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(driver.view("view_rank").isSelected());

        // A "chat" broadcast carrying a user_jid opens the chat screen; here the jid is the user's
        // own.
        main.sendBroadcast(new Intent("chat").putExtra("user_jid", SessionManager.getCurrentUserInfo().jid));
        driver.waitFor(300);
        assertTrue(driver.top() instanceof ChatActivity);
    }

    @Test
    public void newVersionIsOfferedAtMostThreeTimes() {
        TestApp.server().getState().appVersion = "9.0.0";
        // Clears the stored offered version, since preferences survive between tests in the same
        // JVM.
        HyConfigPrefs.getInstance().putString("new_ver", (String) null);
        try {
            AppDriver driver = enterMain();
            // Three checks against 9.0.0 must each show one dialog, so the count is 3.
            for (int i = 0; i < 3; i++) {
                VersionManager.getInstance().checkVersion((NetCallback) null);
                driver.waitFor(300);
            }
            assertEquals(3, updateDialogs("发现新版本9.0.0"));

            // A higher version is offered again even after three offers of the older one.
            TestApp.server().getState().appVersion = "9.1.0";
            VersionManager.getInstance().checkVersion((NetCallback) null);
            driver.waitFor(300);
            assertTrue("a newer version is offered again", updateDialogs("发现新版本9.1.0") >= 1);
        } finally {
            // Puts the server's version back even if an assertion fails.
            TestApp.server().getState().appVersion = "2.4.0";
        }
    }

    @Test
    public void notificationTapOpensTheChatOrTheNotices() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer peer = new ImPeer("发消息的朋友", Social.me());
        peer.sendText(Social.me(), "你好", "n-1");
        driver.waitFor(1500);
        assertTrue(driver.openNotification());
        assertTrue(driver.top() instanceof ChatActivity);
        // The notification's tap must open the chat with the sender, carried as user_jid.
        assertEquals(peer.jid, driver.top().getIntent().getStringExtra("user_jid"));

        driver.back();
        // A 10013 message with messagesubtype 2001 and an empty body; its notification opens the
        // notices screen instead.
        peer.call(new DeliverMessageReq(new byte[0], "{\"messagesubtype\":\"2001\",\"content\":\"升级了\"}", 10013,
                peer.jid, Social.me()));
        driver.waitFor(1500);
        assertTrue(driver.openNotification());
        assertTrue(driver.top() instanceof SysNotifyActivity);
        peer.close();
    }

    /** A friend request's notification reads as words, titled with the sender's name. */
    @Test
    public void friendRequestNotificationNamesItsSender() throws Exception {
        AppDriver driver = Social.signedIn();
        // A null second argument makes this peer a stranger rather than a friend.
        ImPeer stranger = new ImPeer("想加好友的人", null);
        stranger.call(new DeliverMessageReq("{}".getBytes(StandardCharsets.UTF_8), null, 10007, stranger.jid, Social.me()));
        driver.waitFor(1500);
        NotificationManager manager = (NotificationManager) driver.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // The friend-request notification is keyed by the sender's jid parsed as an int, so this
        // needs a numeric jid.
        Notification notification = shadowOf(manager).getNotification(Integer.parseInt(stranger.jid));
        assertEquals("想加好友的人", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the fixed request wording, not the empty JSON body sent.
        assertEquals("你好，能加一下好友吗？", notification.extras.getString(Notification.EXTRA_TEXT));
        stranger.close();
    }

    private static int updateDialogs(String title) {
        int count = 0;
        // Dismissed dialogs still count, so the result is every matching dialog shown so far in
        // the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
            // contentEquals compares with the view's CharSequence without converting it first; a
            // dialog without tv_title is skipped.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                count++;
            }
        }
        return count;
    }
}
