/*
 * Creates a group from "我的群聊" by picking the first two friends in the list. The test then checks
 * the server's member maps for a three-member group holding the user, b and c, and reads the
 * group's name from there. It checks the name on the list row after returning and opens the chat
 * again by that name. The server state is read under its lock because the server thread also
 * writes it.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * "我的群聊" → pick two friends → the group is made with three members, opens, and shows in the list on
 * return.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    @Test
    public void createGroupWithTwoFriends() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer b = new ImPeer("b", me);
        ImPeer c = new ImPeer("c", me);

        driver.tap("view_notify", -1);
        driver.tap("group_layout", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof GroupListActivity);
        // The top-right icon opens the friend picker; rows 0 and 1 are expected to be the two
        // peers made above.
        driver.tap("iv_right", -1);
        driver.waitFor(800);
        driver.tap("listview", 0);
        driver.tap("listview", 1);
        driver.tap("btn_ok", -1);
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof GroupChatActivity);

        ServerState state = TestApp.server().getState();
        String name = null;
        synchronized (state) {
            // Any group that holds the user must have exactly the three picked members; if several
            // groups matched, name would hold the last one's.
            for (Map.Entry<Long, Map<String, JsonObject>> group : state.groupMembers.entrySet()) {
                Map<String, JsonObject> members = group.getValue();
                if (members.containsKey(me)) {
                    assertEquals(3, members.size());
                    assertTrue(members.containsKey(b.jid) && members.containsKey(c.jid));
                    name = state.groups.get(group.getKey()).get("name").getAsString();
                }
            }
        }
        // One back press leaves the new chat for the group list, where tv_name should show the
        // server's name.
        driver.back();
        driver.waitFor(500);
        assertEquals(name, ((TextView) driver.view("tv_name")).getText().toString());
        driver.back();
        // Reopening by the same name proves the list row leads back into the chat.
        Social.openGroup(driver, name);
        assertTrue(driver.top() instanceof GroupChatActivity);
        b.close();
        c.close();
    }
}
