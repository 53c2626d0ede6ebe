/*
 * Seeds an account whose password is lostpw, then resets it from the launch screen using the code
 * the test server recorded. A wrong code is tried first and must leave the stored password alone.
 * The right code, a tap on finish and a confirm must then store the new password and sign the
 * account in.
 */
package com.lorvelix.funtrading.ui.activity;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "forgot password" on the launch screen resets with the texted code, then signs in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void resetsWithTextedCodeAndSignsIn() {
        ServerState state = TestApp.server().getState();
        JsonObject user = state.newUser("forgetful");
        // Accounts map the 0086-prefixed number to its jid and password.
        state.accounts.put("008613600000001", new String[]{user.get("jid").getAsString(), "lostpw"});
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.tap("btn_reset_pwd", -1);
        driver.type("et_phone_num", "13600000001");
        driver.tap("tv_vercode", -1);
        driver.waitFor(300);
        String code = state.smsCodes.get("008613600000001");

        driver.type("et_password", "freshpw");
        // A leading 0 makes the code differ from the recorded one.
        driver.type("et_vercode", "0" + code);
        driver.tap("btn_finish", -1);
        driver.waitFor(300);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals("lostpw", state.accounts.get("008613600000001")[1]);

        driver.type("et_vercode", code);
        driver.tap("btn_finish", -1);
        driver.waitFor(300);
        driver.tap("confirm", -1);
        driver.waitFor(500);

        assertEquals("freshpw", state.accounts.get("008613600000001")[1]);
        assertEquals(user.get("jid").getAsString(), SessionManager.getCurrentUser().jid);
        // After sign-in, the test passes whether a dialog is showing or Main is on top.
        assertTrue(driver.dialog() != null || driver.top() instanceof MainActivity);
    }
}
