/*
 * After a test login and a tap on view_b, checks that the MainActivity badge tv_spot_mine is
 * hidden. It then checks the badge turns visible once a value is posted to AppContainer's
 * badgeObserver.
 */
package com.lorvelix.app;

import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppContainerTest {

    @Test
    public void eventPostedThroughTheHubReachesTheScreenObservingIt() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_b", -1);
        driver.waitFor(500);
        assertTrue(driver.top() instanceof MainActivity);
        View badge = driver.top().findViewById(R.id.tv_spot_mine);
        // The badge must start hidden, so its later visibility can only come from the post.
        assertNotEquals(View.VISIBLE, badge.getVisibility());

        AppContainer.getInstance().badgeObserver.post(1);
        // Lets pending work run so the posted value reaches the observing screen before the
        // assertion.
        driver.settle();
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
