/*
 * Every test reaches the profile editor through one helper and edits it with the sub-editors' save
 * buttons. Results are then read from the profile screen, from the hobby editor's views or from
 * the cached user info. A small helper reads a TextView's text by id.
 */
package com.lorvelix.funtrading.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Nickname, hobby and city edited from the Mine tab show on my profile; the editors' own limits hold. */
@RunWith(RobolectricTestRunner.class)
public class EditMyInfoActivityTest {

    /**
     * Signs in with WeChat, opens view_a and backs out once, then opens the editor with the Mine
     * tab's right button.
     */
    private static AppDriver openEditor() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("view_mine", -1);
        driver.waitFor(300);
        driver.tap("tv_right", -1);
        assertTrue(driver.top() instanceof EditMyInfoActivity);
        return driver;
    }

    @Test
    public void editsShowOnMyProfile() {
        AppDriver driver = openEditor();
        driver.tap("view_nickname", -1);
        // The nickname is typed into the single-line editor and saved with its right button.
        driver.type("et_single", "狼王小明");
        driver.tap("tv_right", -1);
        driver.waitFor(500);
        driver.tap("view_hobby", -1);
        // One hobby is added and the hobby list is saved.
        driver.tap("btn_add", -1);
        driver.type("et_hobby", "篮球");
        driver.tap("btn_submit", -1);
        driver.tap("tv_right", -1);
        driver.waitFor(500);
        driver.tap("view_city", -1);
        // The city picker is confirmed without any scrolling, and the result is expected to be
        // 北京市.
        driver.tap("ok", -1);
        driver.waitFor(800);
        assertEquals("北京市", text(driver, "tv_location"));
        driver.back();
        driver.tap("btn_arrow", -1);
        driver.waitFor(800);

        assertTrue(driver.top() instanceof ProfileActivity);
        assertEquals("狼王小明", text(driver, "tv_name"));
        // On the profile, hobbies show after a label prefix, followed by two trailing spaces.
        assertEquals("爱好: 篮球  ", text(driver, "tv_hobby"));
        // The city is the first child of the profile's label group.
        assertEquals("北京市", ((TextView) ((android.view.ViewGroup) driver.view("view_lable")).getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyNicknameQuotesAndTwentyHobbiesAreHeldBack() {
        AppDriver driver = openEditor();
        driver.tap("view_nickname", -1);
        // Clearing the nickname must disable saving.
        driver.tap("iv_clean", -1);
        assertFalse(driver.view("tv_right").isEnabled());
        driver.back();

        driver.tap("view_signatur", -1);
        EditText signature = (EditText) driver.view("et_single");
        // The quote and the backslash are appended but do not stay in the field, leaving 好人, and
        // the counter reads 58 with those two characters in.
        signature.append("好人");
        signature.append("\"");
        signature.append("\\");
        assertEquals("好人", signature.getText().toString());
        assertEquals("58", text(driver, "tv_count"));
        driver.back();

        driver.tap("view_hobby", -1);
        // After twenty hobbies the add button is gone; tapping the first hobby's row removes it
        // and brings the button back.
        for (int i = 0; i < 20; i++) {
            driver.tap("btn_add", -1);
            driver.type("et_hobby", "爱好" + i);
            driver.tap("btn_submit", -1);
        }
        assertEquals(android.view.View.GONE, driver.view("btn_add").getVisibility());
        ((android.view.View) driver.find("tv_name").get(0).getParent()).performClick();
        assertEquals(android.view.View.VISIBLE, driver.view("btn_add").getVisibility());
    }

    @Test
    public void hobbiesShowInOrderAndATapRemovesThatOne() {
        AppDriver driver = openEditor();
        driver.tap("view_hobby", -1);
        for (String hobby : new String[]{"篮球", "足球", "围棋"}) {
            driver.tap("btn_add", -1);
            driver.type("et_hobby", hobby);
            driver.tap("btn_submit", -1);
        }
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Rows are read in screen order, so the list must equal the order of entry.
        for (android.view.View name : driver.find("tv_name")) {
            shown.add(((TextView) name).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("篮球", "足球", "围棋"), shown);
        ((android.view.View) driver.find("tv_name").get(1).getParent()).performClick();
        driver.tap("tv_right", -1);

        assertEquals(java.util.Arrays.asList("篮球", "围棋"), com.lorvelix.cache.SessionManager.getCurrentUserInfo().hobbies);
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }
}
