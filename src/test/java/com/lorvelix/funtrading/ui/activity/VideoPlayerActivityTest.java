/*
 * Opens Main, clears any dialog and the teach1 preference, then taps the first game's row and its
 * button to reach the video player. It checks that the raw clip's resource is named tutorial, that
 * no play-failed dialog follows, and that back returns to Main.
 */
package com.lorvelix.funtrading.ui.activity;

import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tutorial prompt of the first game opens the player on the bundled clip (raw id 0x7f050001). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void tutorialPromptPlaysTheBundledClip() {
        AppDriver driver = MainActivityTest.enterMain();
        if (driver.dialog() != null) {
            // Back closes a dialog Main may show on entry, so that the list tap reaches the list.
            driver.back();
        }
        HyConfigPrefs.getInstance().putBoolean("teach1", false);
        driver.tap("listview", 1);
        driver.tap("btn", -1);
        assertTrue(driver.top() instanceof VideoPlayerActivity);
        assertEquals("tutorial", driver.app().getResources().getResourceEntryName(0x7f050001));

        driver.waitFor(1000);
        assertNull("the clip opened: no play-failed prompt", driver.dialog());
        driver.back();
        assertTrue(driver.top() instanceof MainActivity);
    }
}
