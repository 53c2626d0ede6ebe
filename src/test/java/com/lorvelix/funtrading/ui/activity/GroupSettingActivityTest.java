/*
 * Runs the group settings screen as owner and as an ordinary member, and a rename that fails.
 * Ownership is set through the group's jid on the server, as in GroupActivityTest. Tile counts in
 * grid_view tell the two roles apart. Each change is checked both on screen and in ServerState
 * under its lock. The second test deletes the group from the server while the edit screen is open,
 * so the rename request fails.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.GridView;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The owner renames the group, sets his group nickname, removes a member after the confirmation and
 * quits (the chat closes too); a member who is not the owner gets no "remove" tile. A rename the server
 * refuses (the group is gone) leaves the edit screen open with its spinner closed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    @Test
    public void ownerRenamesRemovesAndQuits() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer b = new ImPeer("b", me);
        ImPeer c = new ImPeer("c", me);
        long gid = Social.createGroup(driver, "g1", b.jid, c.jid);
        long other = Social.createGroup(driver, "g2", b.jid);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // b owns g2, so the user sees g2's settings as an ordinary member.
            state.groups.get(other).addProperty("jid", b.jid);
        }

        Social.openGroup(driver, "g2");
        driver.tap("iv_right", -1);
        driver.waitFor(500);
        // Three tiles: two members plus the add tile, with no remove tile for a non-owner.
        assertEquals(3, ((GridView) driver.view("grid_view")).getCount());
        driver.back();
        driver.back();
        driver.back();
        Social.openGroup(driver, "g1");
        driver.tap("iv_right", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof GroupSettingActivity);
        // Five tiles for the owner: three members, add and remove; index 4 below is the remove
        // tile.
        assertEquals(5, ((GridView) driver.view("grid_view")).getCount());

        driver.tap("view_alias", -1);
        driver.type("et_single", "狼人杀");
        driver.tap("tv_right", -1);
        driver.waitFor(300);
        driver.tap("view_group_nick", -1);
        driver.type("et_single", "狼王");
        driver.tap("tv_right", -1);
        driver.waitFor(300);
        // The settings line shows the new name with the member count in ASCII brackets, 3 before
        // any removal.
        assertEquals("狼人杀(3)", ((TextView) driver.view("tv_name")).getText().toString());
        synchronized (state) {
            assertEquals("狼人杀", state.groups.get(gid).get("name").getAsString());
            // The group nickname is stored per member under the group's member map, keyed by the
            // user's jid.
            assertEquals("狼王", state.groupMembers.get(gid).get(me).get("nickname").getAsString());
        }

        driver.tap("grid_view", 4);
        // Row 2 of the member picker is c, which the confirmation text below bears out.
        driver.tap("listview", 2);
        driver.tap("btn_ok", -1);
        assertEquals("确定要删除c？", ((TextView) driver.view("alert_content")).getText().toString());
        driver.tap("ok", -1);
        driver.waitFor(800);
        // Removing c drops the count from 3 to 2.
        assertEquals("群成员(2)", ((TextView) driver.view("tv_group_num")).getText().toString());

        driver.tap("btn_quit_group", -1);
        driver.waitFor(800);
        synchronized (state) {
            Map<String, JsonObject> members = state.groupMembers.get(gid);
            assertFalse(members.containsKey(c.jid));
            // Both c's removal and the user's quit must reach the server.
            assertFalse(members.containsKey(me));
        }
        // Quitting closes the settings and the chat, leaving the group list on top.
        assertTrue(driver.top() instanceof GroupListActivity);
        b.close();
        c.close();
    }

    @Test
    public void refusedRenameClosesTheSpinner() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer b = new ImPeer("b", Social.me());
        long gid = Social.createGroup(driver, "g1", b.jid);
        Social.openGroup(driver, "g1");
        driver.tap("iv_right", -1);
        driver.waitFor(500);
        driver.tap("view_alias", -1);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // Removing the group after the edit screen opened makes the rename request fail on the
            // server.
            state.groups.remove(gid);
            state.groupMembers.remove(gid);
        }

        driver.type("et_single", "狼人杀");
        driver.tap("tv_right", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof EditUserOrGroupActivity);
        // No dialog left showing means the progress spinner was closed on failure and the screen
        // stayed open.
        assertNull(driver.dialog());
        b.close();
    }
}
