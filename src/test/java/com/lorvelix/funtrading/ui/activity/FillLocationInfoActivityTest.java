/*
 * Signs in with WeChat, launches the location screen directly and fills company, then building,
 * through a search picker whose text field is found by walking the view tree. Done must stay
 * disabled until both are set. The server's user record is read afterwards for both names.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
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

/** Company first, then its building, through the search picker; done binds both and opens Main. */
@RunWith(RobolectricTestRunner.class)
public class FillLocationInfoActivityTest {

    /** The session is a static cache that outlives a test; each test starts signed out. */
    @Before
    public void signedOut() {
        SessionManager.logout();
    }

    /**
     * Puts the name into the picker's text field and fires the search action, as the keyboard's
     * search key would, then waits for the result.
     */
    private static void search(AppDriver driver, String name) {
        EditText input = findInput((ViewGroup) driver.view("fl_container"));
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor(300);
    }

    /**
     * Depth-first search for the first EditText, checking each child before descending into it;
     * returns null when the group holds none.
     */
    private static EditText findInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findInput((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bindsCompanyAndBuilding() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.launch(new Intent(driver.app(), FillLocationInfoActivity.class));
        // A dialog may be open over the screen after launch; back closes it first.
        if (driver.dialog() != null) {
            driver.back();
        }
        driver.tap("tv_building", -1);
        // Picking a building before a company is refused with a toast.
        assertEquals("请先填写公司", ShadowToast.getTextOfLatestToast());

        driver.tap("tv_company", -1);
        search(driver, "趣豆科技");
        // With only the company set, done must stay disabled.
        assertFalse(driver.view("tv_right").isEnabled());
        driver.tap("tv_building", -1);
        search(driver, "创业大厦");
        assertTrue(driver.view("tv_right").isEnabled());

        driver.tap("tv_right", -1);
        driver.waitFor(500);
        // Done must write both names into the server's user record and open Main.
        JsonObject user = TestApp.server().getState().user(SessionManager.getCurrentUser().jid);
        assertEquals("趣豆科技", user.get("company_name").getAsString());
        assertEquals("创业大厦", user.get("build_name").getAsString());
        assertTrue(driver.top() instanceof MainActivity);
    }
}
