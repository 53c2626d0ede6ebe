/*
 * Sends feedback from the "mine" tab and checks it on the server. The test counts the server's
 * feedback list before sending and checks that exactly one entry was added with the typed text.
 * Reads of ServerState are synchronized on the state object, which the test server also changes.
 */
package com.lorvelix.funtrading.ui.activity;

import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A suggestion reaches the server; an empty one is refused on the phone. */
@RunWith(RobolectricTestRunner.class)
public class GameSuggesstionActivityTest {

    @Test
    public void sendsSuggestionAndRefusesEmptyOne() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        driver.tap("view_mine", -1);
        driver.tap("view_suggestion", -1);
        assertTrue(driver.top() instanceof GameSuggesstionActivity);
        ServerState state = TestApp.server().getState();
        // Snapshot of the list size, so the later check counts only what this test added and not
        // earlier feedback.
        int before;
        synchronized (state) {
            before = state.feedback.size();
        }

        // Submitting with the input left empty must only show the "please enter a suggestion"
        // toast and add nothing.
        driver.tap("btn_submit", -1);
        driver.waitFor(500);
        assertEquals("请输入建议", ShadowToast.getTextOfLatestToast());

        driver.type("et", "希望加入更多角色");
        driver.tap("btn_submit", -1);
        driver.waitFor(800);
        synchronized (state) {
            // Exactly one new entry, and it sits at index before, the first slot after the
            // snapshot.
            assertEquals(before + 1, state.feedback.size());
            assertTrue(state.feedback.get(before).toString().contains("希望加入更多角色"));
        }
    }
}
