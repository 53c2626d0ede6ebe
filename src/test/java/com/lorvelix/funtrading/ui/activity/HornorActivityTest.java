/*
 * Checks the honor hall against counts set on the server. The test writes honor_counts for the
 * current user, opens their own profile and checks the medal list there. It then opens the hall,
 * checks the totals and opens a medal's description.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.dialog.HonorDescDialog;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The honor hall from a profile counts the medals won and describes one on tap. */
@RunWith(RobolectricTestRunner.class)
public class HornorActivityTest {

    @Test
    public void countsMedalsAndDescribesOne() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject counts = new JsonObject();
            // Two kinds of medal with counts 2 and 1: the profile list shows two items and the
            // hall totals 2 + 1 = 3.
            counts.addProperty("1", 2);
            counts.addProperty("3", 1);
            state.user(SessionManager.getCurrentUserInfo().jid).add("honor_counts", counts);
        }
        // A null second argument with the user's own jid opens the user's own profile.
        ProfileActivity.start(driver.top(), null, SessionManager.getCurrentUserInfo().jid);
        driver.waitFor(800);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) driver.view("recyclerview_hornor")).getAdapter().getItemCount());
        driver.tap("view_click", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof HornorActivity);
        assertEquals("3个荣誉勋章", ((TextView) driver.view("tv_hornor")).getText().toString());
        // The first tile's label ends in x2, the count of the first entry.
        assertEquals("MVPx2", ((TextView) driver.find("tv").get(0)).getText().toString());

        driver.tap("grid_view", 0);
        assertTrue(driver.dialog() instanceof HonorDescDialog);
    }
}
