/*
 * Creates a mobile account directly in the server state, signs in on the launch screen and opens
 * the change-password screen through Mine and settings. One test completes a change and proves it
 * by a failed and then a successful login. The other tries three bad inputs and checks that the
 * server keeps the old password. A shared helper fills and submits the form, and each test starts
 * signed out.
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

/** Mine -> settings -> change password, then log out and sign in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    /** Signs in on the launch screen as a mobile account the server holds, and opens the change screen. */
    private AppDriver openChangePassword(String phone) {
        ServerState state = TestApp.server().getState();
        JsonObject user = state.newUser("phone" + phone);
        user.addProperty("degree", 1);
        // The account is stored under the 0086-prefixed number as a jid and password pair, and
        // login with the bare number is expected to find it.
        state.accounts.put("0086" + phone, new String[]{user.get("jid").getAsString(), "oldpw1"});
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.type("et_phone_num", phone);
        driver.type("et_password", "oldpw1");
        driver.tap("btn_login", -1);
        driver.waitFor(500);
        // A dialog may be open after login; back dismisses it so the Mine tab can be tapped.
        if (driver.dialog() != null) {
            driver.back();
        }
        driver.tap("view_mine", -1);
        driver.tap("view_set", -1);
        driver.tap("view_change_pwd", -1);
        return driver;
    }

    /**
     * Fills the old, new and confirm fields, submits with the title bar's right button, then waits
     * so the toast or confirm prompt has time to appear.
     */
    private static void fill(AppDriver driver, String old, String pwd, String confirm) {
        driver.type("et_old_pwd", old);
        driver.type("et_new_pwd", pwd);
        driver.type("et_confirm_pwd", confirm);
        driver.tap("tv_right", -1);
        driver.waitFor(300);
    }

    @Test
    public void changesPasswordAndSignsInWithTheNewOne() {
        AppDriver driver = openChangePassword("13700000001");
        fill(driver, "oldpw1", "newpw2", "newpw2");
        // The change takes effect only after the confirm tap; the session then holds the new
        // password.
        driver.tap("confirm", -1);
        assertEquals("newpw2", SessionManager.getCurrentUser().getUserPwd());

        driver.tap("btn_logout", -1);
        driver.type("et_phone_num", "13700000001");
        // The old password must now fail at login, which shows the server stored the change and
        // not just the session.
        driver.type("et_password", "oldpw1");
        driver.tap("btn_login", -1);
        driver.waitFor(300);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        driver.type("et_password", "newpw2");
        driver.tap("btn_login", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void refusesMismatchSameAsOldAndWrongOldPassword() {
        AppDriver driver = openChangePassword("13700000002");
        // The three refusals come in turn: a mismatched confirm, a new password equal to the old
        // one, and a wrong old password. Each must leave the screen open.
        fill(driver, "oldpw1", "newpw2", "newpw3");
        assertEquals("新密码输入不一致，请重试", ShadowToast.getTextOfLatestToast());
        fill(driver, "oldpw1", "oldpw1", "oldpw1");
        assertEquals("新旧密码不能相同，请重试", ShadowToast.getTextOfLatestToast());
        fill(driver, "wrong1", "newpw2", "newpw2");
        assertEquals("原始密码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof ChangePasswordActivity);
        // Index 1 of the server's account entry is the password, and it is still the original, so
        // none of the refused attempts reached the server.
        assertEquals("oldpw1", TestApp.server().getState().accounts.get("008613700000002")[1]);
    }
}
