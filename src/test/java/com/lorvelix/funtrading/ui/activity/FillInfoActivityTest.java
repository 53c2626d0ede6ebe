package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J05: the profile screen saves nickname and gender (year wheel as the region) and opens Main. */
@RunWith(RobolectricTestRunner.class)
public class FillInfoActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void fillsProfileAndOpensMain() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(300);
        driver.back();
        driver.launch(new Intent(driver.app(), FillInfoActivity.class));
        driver.type("et_name", "小豆");
        assertFalse(driver.view("btn_finish").isEnabled());
        driver.tap("tv_sex", -1);
        driver.tap("tv_male", -1);
        driver.tap("tv_star", -1);
        driver.back();
        assertTrue(driver.view("btn_finish").isEnabled());

        driver.tap("btn_finish", -1);
        driver.waitFor(500);

        JsonObject user = TestApp.server().getState().user(SessionManager.getCurrentUser().jid);
        assertEquals("小豆", user.get("nickname").getAsString());
        assertEquals("m", user.get("gender").getAsString());
        assertTrue(driver.top() instanceof MainActivity);
    }
}
