package com.lorvelix.funtrading.ui.dialog;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new account picks its degree on first entry; it is saved and Main opens. */
@RunWith(RobolectricTestRunner.class)
public class DegreeSelectDialogTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    @Test
    public void choiceIsSavedAndMainOpens() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_c", -1);
        driver.waitFor(500);

        assertEquals(3, SessionManager.getCurrentUserInfo().degree);
        assertEquals(3, TestApp.server().getState().user(SessionManager.getCurrentUser().jid).get("degree").getAsInt());
        assertTrue(driver.top() instanceof MainActivity);
    }
}
