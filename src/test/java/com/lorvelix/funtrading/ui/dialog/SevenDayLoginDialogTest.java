/*
 * Clears login_time after a WeChat login so that the seven-day grid shows on view_a, then claims
 * day 1. The claim must open LoginAwardDialog, add 10 gold to the session and store today's date
 * in yyyy-MM-dd form as login_time. After login_time is cleared again and MainActivity is
 * relaunched, the grid must not reappear, so login_time alone cannot be what decides whether it is
 * offered.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.content.Intent;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Today's sign-in award is claimed from the grid; once its bit is set the grid is not offered again. */
@RunWith(RobolectricTestRunner.class)
public class SevenDayLoginDialogTest {

    @Test
    public void todaysAwardIsClaimedAndNotOfferedAgain() {
        AppDriver driver = TestApp.loginWithWechat();
        HyConfigPrefs.getInstance().putString("login_time", (String) null);
        driver.tap("view_a", -1);
        driver.waitFor(500);
        assertTrue(driver.dialog() instanceof SevenDayLoginDialog);
        int gold = SessionManager.getCurrentUserInfo().gold_num;

        driver.tap("view_day1", -1);
        driver.waitFor(300);
        assertTrue(driver.dialog() instanceof LoginAwardDialog);
        assertEquals("第1天登录奖励", ((TextView) driver.view("tv_title")).getText().toString());
        assertEquals(gold + 10, SessionManager.getCurrentUserInfo().gold_num);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), HyConfigPrefs.getInstance().getString("login_time"));

        driver.back();
        // Cleared again so the relaunch cannot skip the grid because of the date just stored; only
        // the claimed award may keep it away.
        HyConfigPrefs.getInstance().putString("login_time", (String) null);
        driver.launch(new Intent(driver.app(), MainActivity.class));
        driver.waitFor(300);
        assertFalse(driver.dialog() instanceof SevenDayLoginDialog);
    }
}
