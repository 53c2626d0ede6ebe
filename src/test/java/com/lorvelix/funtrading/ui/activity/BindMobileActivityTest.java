/*
 * Signs in through WeChat, opens the bind screen from its deep link and binds a mobile number. A
 * code typed before any was texted is refused, then the code the test server recorded for the
 * prefixed number is accepted. The checks follow the number into the session, the server's account
 * map and the screen stack.
 */
package com.lorvelix.funtrading.ui.activity;

import android.net.Uri;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.deeplink.UriRouter;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A WeChat account opens the bind page from its deep link and binds a number with the texted code. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void deepLinkBindsTheNumberToTheAccount() {
        AppDriver driver = TestApp.loginWithWechat();
        // The jid is kept so the bound number can later be matched to this same account rather
        // than to a new one.
        String jid = SessionManager.getCurrentUser().jid;
        UriRouter.getInstance().handleDeepLink(Uri.parse("funtrading://page?qd_type=bind_page"), driver.top());
        driver.settle();
        assertTrue(driver.top() instanceof BindMobileActivity);

        driver.type("et_phone_num", "13500000001");
        driver.type("et_password", "bindpw1");
        // No code has been requested yet, so this two-digit code must be refused with the
        // wrong-code toast.
        driver.type("et_vercode", "12");
        driver.tap("btn_confirm", -1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        driver.tap("tv_vercode", -1);
        driver.waitFor(300);
        // The code is read from the server state's sms record, keyed by the number with its 0086
        // prefix, so the test never has to know it in advance.
        driver.type("et_vercode", TestApp.server().getState().smsCodes.get("008613500000001"));
        driver.tap("btn_confirm", -1);
        driver.waitFor(300);

        assertEquals("已绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("008613500000001", SessionManager.getCurrentUser().mobile);
        // The server's account entry for the prefixed number holds the jid at index 0, and it must
        // be the WeChat account's jid.
        assertEquals(jid, TestApp.server().getState().accounts.get("008613500000001")[0]);
        assertTrue(!(driver.top() instanceof BindMobileActivity));
    }
}
