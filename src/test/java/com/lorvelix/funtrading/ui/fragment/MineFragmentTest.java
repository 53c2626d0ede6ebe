/*
 * Logs in a new account, opens the Mine tab and checks its experience, rank and rank-score labels.
 * It then edits that account in the test server's state and checks that leaving the tab and coming
 * back shows the new values. The edit is made inside a synchronized block on the state object, the
 * same lock the other helpers take when they touch it.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The Mine tab shows the account with level and rank bars measured against the login's level and rank tables. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsAccountAndReloadsOnReturn() {
        AppDriver driver = TestApp.loginWithWechat();
        // The first entry asks for a degree. Tapping view_a answers it, and back leaves the screen
        // that follows.
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("view_mine", -1);
        driver.waitFor(500);
        // A fresh account has score 0 and rank 0, so each bar is read against the first bound of
        // its table: 0/99 experience and 0/500 rank score.
        assertEquals("经验值: 0/99", text(driver, "tv_exprience"));
        assertEquals("零阶", text(driver, "tv_rank"));
        assertEquals("排位积分: 0/500", text(driver, "tv_rank_score"));

        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject me = state.user(SessionManager.getCurrentUserInfo().jid);
            me.addProperty("score", 150);
            me.addProperty("rank", 5);
            me.addProperty("rank_score", 2620);
            me.addProperty("gold_num", 345);
        }
        // Switching to home and back is what makes the tab load again. The values below only
        // appear if the fragment fetched the account anew rather than keeping its first load.
        driver.tap("view_home", -1);
        driver.tap("view_mine", -1);
        driver.waitFor(500);
        // With score 150 the experience bound moves up to 299. Rank 5 with 2620 points is measured
        // against 2999.
        assertEquals("经验值: 150/299", text(driver, "tv_exprience"));
        assertEquals("五阶", text(driver, "tv_rank"));
        assertEquals("排位积分: 2620/2999", text(driver, "tv_rank_score"));
        assertEquals("345", text(driver, "tv_coin_count"));
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
