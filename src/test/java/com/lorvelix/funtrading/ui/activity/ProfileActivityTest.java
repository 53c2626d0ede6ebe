/*
 * Drives another player's profile as a signed-in user and checks it against rows seeded into the
 * test server's state. otherPlayer creates the player and three gifts from the current user, and
 * openProfile starts the screen on that player's jid. Each test first signs in with WeChat and
 * taps view_a, then goes back, before opening a profile. The gift count, the love title, the rose
 * price, the merged gift list and the own-profile buttons are all read straight from views by id.
 */
package com.lorvelix.funtrading.ui.activity;

import android.graphics.Rect;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Another player's profile: gifts and lovers, the rose price before adding, the request pending after. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Creates a male player named 小红 whose value is the given roses, gives it three gifts from the
     * signed-in user, and returns the new jid. A user must already be signed in, since the
     * sender's jid is read from the session.
     */
    static String otherPlayer(int roses) {
        ServerState state = TestApp.server().getState();
        // Edits are made while holding the state's lock, so they do not interleave with other code
        // locking the same object.
        synchronized (state) {
            JsonObject other = state.newUser("小红");
            other.addProperty("value", roses);
            other.addProperty("gender", "m");
            String jid = other.get("jid").getAsString();
            String me = SessionManager.getCurrentUserInfo().jid;
            JsonArray flow = new JsonArray();
            // Counts 2, 3 and 1 add up to the 6 the profile shows. The first two gifts are five
            // seconds apart, and the third comes 25 seconds after the second, which the gift page
            // test relies on.
            flow.add(gift(me, jid, "2024-05-01 10:00:00", 2));
            flow.add(gift(me, jid, "2024-05-01 10:00:05", 3));
            flow.add(gift(me, jid, "2024-05-01 10:00:30", 1));
            state.giftFlows.put(jid, flow);
            return jid;
        }
    }

    /**
     * Builds one gift row with a fixed gift id, name and charm, so only sender, receiver, count
     * and time vary between rows.
     */
    private static JsonObject gift(String from, String to, String time, int count) {
        JsonObject gift = new JsonObject();
        gift.addProperty("gift_id", 2);
        gift.addProperty("name", "香吻");
        gift.addProperty("charm", 10);
        gift.addProperty("from_jid", from);
        gift.addProperty("jid", to);
        gift.addProperty("count", count);
        gift.addProperty("ctime", time);
        return gift;
    }

    static AppDriver openProfile(String jid, AppDriver driver) {
        ProfileActivity.start(driver.top(), null, jid);
        // Waits 800 ms for the profile to load its data before any view is read.
        driver.waitFor(800);
        return driver;
    }

    @Test
    public void addFriendAfterTheRosePriceIsConfirmed() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        String jid = otherPlayer(5);
        openProfile(jid, driver);
        assertEquals("小红", text(driver, "tv_name"));
        // The 2 + 3 + 1 gifts in the flow give 6.
        assertEquals("礼物(6):", text(driver, "tv_gift_count"));
        // Matches the gender "m" set in otherPlayer.
        assertEquals("他的关爱大使：", text(driver, "tv_love_title"));
        driver.tap("grid_loves", 0);
        driver.waitFor(300);
        assertTrue("the lover page shows its user", driver.view("tv_name").getGlobalVisibleRect(new Rect()));
        driver.back();
        assertEquals("加好友", text(driver, "tv_btn_blue"));

        driver.tap("btn_blue", -1);
        // The confirm dialog's text ends with the roses value passed to otherPlayer, here 5.
        assertTrue(((TextView) driver.view("tv_content")).getText().toString().endsWith("需要5朵玫瑰"));
        driver.tap("ok", -1);
        driver.waitFor(800);
        assertEquals("已请求", text(driver, "tv_btn_blue"));
        // Once the request is sent, the button reads 已请求 and is disabled.
        assertFalse(driver.view("btn_blue").isEnabled());
    }

    @Test
    public void giftPageMergesTheSameGiftWithinTenSeconds() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        String jid = otherPlayer(0);
        openProfile(jid, driver);
        driver.tap("view_gift", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof GiftActivity);
        // There are two rows, not three: 10:00:00 and 10:00:05 are within ten seconds and merge,
        // while 10:00:30 is 25 seconds later and stays apart.
        assertEquals(2, ((android.widget.ListView) driver.view("listview")).getAdapter().getCount());
        assertEquals("小红最近收到的礼物", text(driver, "tv_title"));

        driver.tap("listview", 0);
        driver.waitFor(800);
        assertTrue("the giver's profile", driver.top() instanceof ProfileActivity);
        // Every gift came from the signed-in user, so the giver's profile shows the user's own
        // nickname.
        assertEquals(SessionManager.getCurrentUserInfo().nickname, text(driver, "tv_name"));
    }

    @Test
    public void ownProfileHidesTheGiftAndFriendButtons() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        // Opening the profile with the user's own jid shows the edit button instead of the gift
        // and friend buttons.
        openProfile(SessionManager.getCurrentUserInfo().jid, driver);
        assertTrue(driver.view("btn_edit").isShown());
        assertFalse(driver.view("btn_blue").isShown());
        assertFalse(driver.view("btn_orange").isShown());
    }

    /**
     * driver.view returns null for an id it cannot find, which other tests poll against, so a
     * missing view fails here with a NullPointerException.
     */
    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
