/*
 * Runs registration through the launch screen against the test server, reading the verification
 * code the server recorded for the phone instead of waiting for a text. openRegist launches the
 * app and fills in the phone number, and textedCode asks for a code and returns it. Each test then
 * fills in the code and password and taps next. One test checks the new session and the next
 * screen; the other checks the rules that keep the user on the registration screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registration from the launch screen with the texted code; the new account goes on to its profile. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    private AppDriver openRegist(String phone) {
        // Its result is discarded; the call only comes before launch() so that whatever
        // TestApp.server() sets up is in place before the app starts.
        TestApp.server();
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        driver.tap("btn_regist", -1);
        driver.type("et_phone_num", phone);
        return driver;
    }

    private static String textedCode(AppDriver driver, String phone) {
        driver.tap("tv_vercode", -1);
        driver.waitFor(300);
        // Codes are kept under the 0086-prefixed number, so 13900000001 is looked up as
        // 008613900000001; the lookup gives null if no code was recorded.
        return TestApp.server().getState().smsCodes.get("0086" + phone);
    }

    @Test
    public void registersWithTextedCodeAndOpensProfile() {
        AppDriver driver = openRegist("13900000001");
        driver.type("et_vercode", textedCode(driver, "13900000001"));
        driver.type("et_password", "secret1");
        // The password field masks its input.
        assertTrue(((TextView) driver.view("et_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        driver.tap("tv_next", -1);
        driver.waitFor(500);

        assertTrue(driver.top() instanceof FillInfoActivity);
        // The session stores the number with the 0086 prefix.
        assertEquals("008613900000001", SessionManager.getCurrentUser().mobile);
        assertEquals("secret1", SessionManager.getCurrentUser().getUserPwd());
    }

    @Test
    public void shortOrLongPasswordAndRefusedCodeStayOnTheScreen() {
        AppDriver driver = openRegist("13900000002");
        String code = textedCode(driver, "13900000002");
        // Prefixing 1 makes the code one digit longer than the texted one, so the server must
        // refuse it.
        driver.type("et_vercode", "1" + code);
        driver.type("et_password", "12345");
        // Five characters is too short, and the next button stays disabled.
        assertFalse(driver.view("tv_next").isEnabled());
        driver.type("et_password", "");
        assertFalse(driver.view("tv_next").isEnabled());

        driver.type("et_password", "12345678901234567");
        // Seventeen characters leaves next enabled; the 6 to 16 length check runs on the tap and
        // answers with a toast.
        driver.tap("tv_next", -1);
        assertEquals("密码为6-16位，不能包含空格", ShadowToast.getTextOfLatestToast());

        driver.type("et_password", "secret2");
        // secret2 has seven characters, so the password passes, and it is the wrong code that the
        // server refuses.
        driver.tap("tv_next", -1);
        driver.waitFor(300);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof RegistActivity);
        // No account was created for the number.
        assertFalse(TestApp.server().getState().accounts.containsKey("008613900000002"));
    }
}
