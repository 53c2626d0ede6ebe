/*
 * Searches for an IM peer, sends a friend request from its profile, then plays the accepting side
 * by editing server state directly. The friend list is opened from the notify tab, and a removal
 * posted on the app's friendService must empty it while it is open.
 */
package com.lorvelix.funtrading.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user found by search gets a friend request (server and IM); once accepted he is in "my friends",
 * and a removed relation (4208) takes him off the live list.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    @Test
    public void searchAddThenListAndRemoveLive() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer peer = new ImPeer("findme", null);

        driver.tap("view_match", -1);
        driver.tap("iv_right", -1);
        assertTrue(driver.top() instanceof SearchUserActivity);
        driver.type("et_search", peer.jid);
        driver.tap("tv_search", -1);
        driver.waitFor(800);
        // Searching by the peer's jid must list exactly one user.
        assertEquals(1, ((ListView) driver.view("listview")).getCount());
        driver.tap("listview", 0);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof ProfileActivity);
        driver.tap("btn_blue", -1);
        driver.waitFor(800);

        ServerState state = TestApp.server().getState();
        // The request must be on the server, and accepting it is then done by hand: the request is
        // dropped and the friendship added in both directions while holding the state's monitor.
        synchronized (state) {
            assertTrue(ServerState.setOf(state.friendRequests, peer.jid).contains(me));
            // the peer accepts
            ServerState.setOf(state.friendRequests, peer.jid).remove(me);
            ServerState.setOf(state.friends, peer.jid).add(me);
            ServerState.setOf(state.friends, me).add(peer.jid);
        }
        List<qd_message> got = peer.pull();
        // The last message the peer pulled must be of type 10007.
        assertEquals(10007, (int) got.get(got.size() - 1).message_type);

        // Two backs leave the profile and search screens, then the notify tab's top row opens the
        // friend list.
        driver.back();
        driver.back();
        driver.tap("view_notify", -1);
        driver.tap("top_layout", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof FriendActivity);
        assertEquals(1, ((RecyclerView) driver.view("recyclerview")).getAdapter().getItemCount());

        // Posting the peer's jid on friendService must take him off the open list without
        // reopening it, and show the no-friends text.
        AppContainer.getInstance().friendService.post(peer.jid);
        driver.waitFor(100);
        assertEquals(0, ((RecyclerView) driver.view("recyclerview")).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, driver.view("tv_no_friends").getVisibility());
        peer.close();
    }
}
