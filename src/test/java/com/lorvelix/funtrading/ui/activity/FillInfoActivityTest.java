package com.lorvelix.funtrading.ui.activity;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.connection.ConnectionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * After registration the profile screen saves nickname and gender (year wheel as the region), opens Main
 * and connects the chat; the launch screen that started the registration closes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FillInfoActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void registrationFillsProfileAndOpensMainConnected() {
        registerAndFillProfile("13900000011");
    }

    /** An account registered after another logged out in the same run gets its chat too. */
    @Test
    public void secondAccountAfterALogoutConnects() {
        TestApp.loginWithWechat();
        SessionManager.logout();
        registerAndFillProfile("13900000012");
    }

    private static void registerAndFillProfile(String phone) {
        TestApp.server();
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.tap("btn_regist", -1);
        driver.type("et_phone_num", phone);
        driver.tap("tv_vercode", -1);
        driver.waitFor(300);
        driver.type("et_vercode", TestApp.server().getState().smsCodes.get("0086" + phone));
        driver.type("et_password", "secret1");
        driver.tap("tv_next", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof FillInfoActivity);
        assertFalse("an untouched form can't be finished", driver.view("btn_finish").isEnabled());

        driver.type("et_name", "小豆");
        assertFalse(driver.view("btn_finish").isEnabled());
        driver.tap("tv_sex", -1);
        driver.tap("tv_male", -1);
        driver.tap("tv_star", -1);
        driver.back();
        assertTrue(driver.view("btn_finish").isEnabled());

        driver.tap("btn_finish", -1);
        driver.waitFor(800);

        JsonObject user = TestApp.server().getState().user(SessionManager.getCurrentUser().jid);
        assertEquals("小豆", user.get("nickname").getAsString());
        assertEquals("m", user.get("gender").getAsString());
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(ConnectionManager.getInstance().isConnected());

        // the launch screen heard the registration's result when Main closed: back leaves the app
        if (driver.dialog() != null) {
            driver.back();
        }
        driver.back();
        assertNull(driver.top());
    }
}
