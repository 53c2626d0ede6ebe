/*
 * Covers two WeChat flows against the test server. A WeChat login from the launch screen must set
 * third_uuid and open DegreeSelectDialog for the new account. It must also upload the WeChat
 * picture so that the server's avatar file matches the stored wechat file. In the second flow, a
 * mobile account created directly in ServerState signs in by phone and password, then confirms
 * WechatLoginDialog. It must keep its own jid while the server maps the new third_uuid to it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.QDActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * WeChat sign-in from the launch screen (a new account's WeChat avatar imported), and WeChat authorization
 * of a signed-in mobile account.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginDialogTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void welcomeButtonSignsInWithWechat() {
        AppDriver driver = TestApp.loginWithWechat();

        assertNotNull(SessionManager.getCurrentUser().third_uuid);
        assertTrue(driver.dialog() instanceof DegreeSelectDialog);
        // the WeChat avatar is imported: its picture uploaded as the account's avatar
        ServerState state = TestApp.server().getState();
        String avatar = state.user(SessionManager.getCurrentUser().jid).get("avatar").getAsString();
        assertEquals(avatar, SessionManager.getCurrentUserInfo().avatar);
        // The two stored files are compared byte for byte, and the server's avatar value is the
        // key under avatar/.
        assertArrayEquals(state.files.get("wechat/" + SessionManager.getCurrentUser().third_uuid), state.files.get("avatar/" + avatar));
    }

    @Test
    public void dialogAuthorizesWechatForTheSignedInAccount() {
        ServerState state = TestApp.server().getState();
        JsonObject user = state.newUser("mobileonly");
        // A degree is set so the sign-in reaches MainActivity instead of stopping on the degree
        // choice.
        user.addProperty("degree", 1);
        String jid = user.get("jid").getAsString();
        // accounts is keyed by the number with its 0086 country prefix and holds a jid and
        // password pair; the login form takes the number without the prefix.
        state.accounts.put("008613400000001", new String[]{jid, "pw1234"});
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.type("et_phone_num", "13400000001");
        driver.type("et_password", "pw1234");
        driver.tap("btn_login", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof MainActivity);

        new WechatLoginDialog((QDActivity) driver.top()).show();
        driver.tap("btn_confirm", -1);
        driver.waitFor(800);

        assertEquals("已授权微信登录，现在可以使用邀请微信好友的功能",
                ((TextView) driver.view("alert_content")).getText().toString());
        assertEquals(jid, SessionManager.getCurrentUser().jid);
        assertEquals(jid, state.wechatUsers.get(SessionManager.getCurrentUser().third_uuid));
    }
}
