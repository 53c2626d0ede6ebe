/*
 * Seeds two blocked users in the shared server state, then walks the Mine and settings screens to
 * the block list. The filter and edit mode are checked against the list's row count, and the
 * server's block set is read again after saving. The state's monitor is held around each read and
 * write of it.
 */
package com.lorvelix.funtrading.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mine → settings → block list: the search filters by nickname (case-sensitive); a row removed in edit
 * mode is only unblocked when back is answered "保存".
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @Test
    public void filterThenUnblockOnSave() {
        AppDriver driver = Social.signedIn();
        ServerState state = TestApp.server().getState();
        String ann;
        String dan;
        // Users and block entries are created while holding the server state's monitor, as the
        // final check also does.
        synchronized (state) {
            ann = state.newUser("Ann").get("jid").getAsString();
            dan = state.newUser("Dan").get("jid").getAsString();
            ServerState.setOf(state.blacklists, Social.me()).add(ann);
            ServerState.setOf(state.blacklists, Social.me()).add(dan);
        }

        driver.tap("view_mine", -1);
        driver.waitFor(500);
        driver.tap("view_set", -1);
        driver.tap("view_blacklist", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof BlackListActivity);
        ListView list = (ListView) driver.view("list_view");
        assertEquals(2, list.getCount());
        // The filter is case-sensitive, so the row count goes from 2 to 1: "Dan" contains "an",
        // while "Ann" only has "An".
        driver.type("et", "an");
        assertEquals(1, list.getCount());
        // Once no nickname matches, the edit button is expected to be hidden.
        driver.type("et", "x");
        assertEquals(View.INVISIBLE, driver.view("tv_right").getVisibility());
        // Clearing the search text restores both rows before editing.
        driver.type("et", "");

        driver.tap("tv_right", -1);
        assertFalse(driver.view("tv_right").isEnabled());
        // The first row is removed in edit mode; the server still holds both entries until back is
        // answered.
        driver.tap("btn_delete", 0);
        assertEquals(1, list.getCount());
        driver.back();
        assertTrue(driver.top() instanceof BlackListActivity);
        // Answering back's prompt with ok saves and leaves for settings. The final checks expect
        // Ann, the first row, to be unblocked and Dan to still be blocked.
        driver.tap("ok", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof SettingActivity);
        synchronized (state) {
            Set<String> blocked = ServerState.setOf(state.blacklists, Social.me());
            assertFalse(blocked.contains(ann));
            assertTrue(blocked.contains(dan));
        }
    }
}
