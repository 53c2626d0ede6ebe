/*
 * Walks the rankings screens with a high-scoring player and the current user seeded into the
 * server state. everyBoardOpensAPlayer opens each of the four boards from the list in turn, reads
 * the user's own place and opens a player from it. flowerBoardShowsTheDaysTopReceiver starts a
 * board directly and checks the date on its third tab. Screens are left with back() so that the
 * next list tap lands on the rankings list again.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each board of the rankings tab opens, shows my place and the players, and a row opens that player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RankDetailActivityTest {

    @Test
    public void everyBoardOpensAPlayer() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        ServerState state = TestApp.server().getState();
        String rich;
        synchronized (state) {
            // One million gold and one million rank score put this player first on the board at
            // row 3, which the end of the test checks.
            JsonObject other = state.newUser("土豪");
            other.addProperty("gold_num", 1000000);
            other.addProperty("rank_score", 1000000);
            rich = other.get("jid").getAsString();
        }
        driver.tap("view_rank", -1);
        driver.waitFor(800);
        // Indexed by list row: board n's own-place text starts with places[n].
        String[] places = {"今日：第", "昨日：第", "狼人胜率：第", "排位榜：第"};
        for (int board = 0; board < 4; board++) {
            driver.tap("listview", board);
            driver.waitFor(800);
            assertTrue(driver.top() instanceof RankDetailActivity);
            assertTrue(myPlace(driver).startsWith(places[board]));
            // A tap on main_view opens a profile; the two backs that follow leave the profile and
            // then the board.
            driver.tap("main_view", -1);
            driver.waitFor(500);
            assertTrue(driver.top() instanceof ProfileActivity);
            driver.back();
            driver.back();
        }
        driver.tap("listview", 3);
        driver.waitFor(800);
        driver.tap("main_view", 0);
        driver.waitFor(500);
        // Row 0 of the 排位榜 board is the seeded rich player.
        assertEquals("ID: " + rich, text(driver, "tv_id"));
    }

    @Test
    public void flowerBoardShowsTheDaysTopReceiver() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // Gives the signed-in user one million received flowers before the board loads.
            state.user(SessionManager.getCurrentUserInfo().jid).addProperty("receive_flowers", 1000000);
        }
        RankDetailActivity.start(driver.top(), 1);
        driver.waitFor(800);
        ((android.support.design.widget.TabLayout) driver.view("tab_layout")).getTabAt(2).select();
        driver.waitFor(800);
        // Formatted in the JVM's default time zone as a four-digit year, month and day joined by
        // dots, the form tv_date must show.
        String today = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
        assertEquals(today, text(driver, "tv_date"));
    }

    private static String myPlace(AppDriver driver) {
        // Several views carry tv_rank, and the last one found holds the own-place text the test
        // compares. An empty result would throw IndexOutOfBoundsException.
        java.util.List<android.view.View> found = driver.find("tv_rank");
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
