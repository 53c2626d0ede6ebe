/*
 * Opens the task list after WeChat sign-in and drives claim buttons found by task name. In the
 * first test, each claim is checked both on the screen and in the server's stored gold, so a
 * second tap on a claimed task must not pay again. The second test submits a task outside the
 * screen first. It then checks that the failed claim on screen does not stop a later task from
 * being claimed after its share step.
 */
package com.lorvelix.funtrading.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A finished task is claimed once and its gold counted up; a top-up task opens the store. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Test
    public void finishedTaskIsPaidOnce() {
        AppDriver driver = openTasks();
        assertTrue(driver.top() instanceof TaskActivity);
        TextView claim = button(driver, "每日登录");
        assertEquals("领取", claim.getText().toString());

        // Waits 2 s for the claim and the gold count-up to finish.
        claim.performClick();
        driver.waitFor(2000);
        // The gold shown after the claim is 110.
        assertEquals("110", ((TextView) driver.view("tv_gold")).getText().toString());
        TextView claimed = button(driver, "每日登录");
        assertEquals("已领取", claimed.getText().toString());
        assertFalse(claimed.isEnabled());
        // This clicks the disabled, already-claimed button; the server total checked next must
        // still be 110.
        claimed.performClick();
        driver.waitFor(500);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            assertEquals(110, state.user(SessionManager.getCurrentUserInfo().jid).get("gold_num").getAsInt());
        }

        button(driver, "充值任意金额").performClick();
        driver.waitFor(300);
        assertTrue("the top-up task opens the store", driver.top() instanceof WebViewActivity);
    }

    @Test
    public void failedClaimLeavesLaterClaimsOpen() {
        AppDriver driver = openTasks();
        // meanwhile the daily login is claimed on the account's other phone, so this claim fails
        new GameRoomApi().submitTask(2, null);
        driver.waitFor(500);
        button(driver, "每日登录").performClick();
        driver.waitFor(500);

        button(driver, "分享游戏").performClick();
        driver.waitFor(700);
        // Picks WeChat in the share sheet and backs out to the task list.
        driver.tap("btn_wx", -1);
        driver.back();
        driver.waitFor(1000);
        TextView claim = button(driver, "分享游戏");
        // Sharing made the share task claimable.
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        driver.waitFor(2000);
        assertEquals("已领取", button(driver, "分享游戏").getText().toString());
    }

    /** The action button of the task row with this name, as the list draws it now. */
    private static TextView button(AppDriver driver, String name) {
        // Each row is built afresh with getView(i, null, list) rather than read from the list's
        // children. The returned button therefore reflects the adapter's data at the time of the
        // call, so after a claim it must be fetched again, as the tests do. Throws AssertionError
        // when no row has the name.
        ListView list = (ListView) driver.view("listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return (TextView) row.findViewById(R.id.btn);
            }
        }
        throw new AssertionError("no task " + name);
    }

    /** WeChat login, the degree chosen, then Main's task button. */
    private static AppDriver openTasks() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("btn_task", -1);
        driver.waitFor(500);
        return driver;
    }
}
