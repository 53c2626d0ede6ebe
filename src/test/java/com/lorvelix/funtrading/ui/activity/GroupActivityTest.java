/*
 * A member who does not own the group leaves it from the circle page. The test makes a group with
 * peer b and then hands ownership to b by setting the group's jid to b on the server. It opens the
 * page from the chat title and leaves through the more menu. It checks that the app returns to the
 * chat and that the server dropped the user from the members.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group chat's title link opens the circle page; a member who is not the owner can leave there. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    @Test
    public void openFromChatAndLeave() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer b = new ImPeer("b", me);
        long gid = Social.createGroup(driver, "圈子", b.jid);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // The group's jid property names its owner; pointing it at b makes the signed-in user
            // an ordinary member, the case this test needs.
            state.groups.get(gid).addProperty("jid", b.jid);
        }

        Social.openGroup(driver, "圈子");
        // The chat title's right-hand link is the way into the circle page.
        driver.tap("tv_right", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof GroupActivity);
        assertEquals("圈子", ((TextView) driver.view("tv_title")).getText().toString());

        driver.tap("btn_more", -1);
        // First item of the more menu, then the confirmation; the wait lets the leave request
        // reach the server.
        driver.tap("list_dialog", 0);
        driver.tap("ok", -1);
        driver.waitFor(800);
        // Leaving closes the circle page and lands back on the group chat.
        assertTrue(driver.top() instanceof GroupChatActivity);
        synchronized (state) {
            // Checked under the state lock, because the server thread writes these maps.
            assertFalse(state.groupMembers.get(gid).containsKey(me));
        }
        b.close();
    }
}
