/*
 * Signs in, opens the invite page from the mine tab, and uses that page's url to sign up a new
 * mobile account over plain HTTP against the test server. Relaunching MainActivity must then show
 * an InviteSuccessDialog naming the friend with an award of 10, whose invite button opens
 * WebViewActivity. A further relaunch with no new sign-up must not add a second dialog. Shown
 * dialogs are counted from ShadowDialog's record of every dialog shown in the test.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.Social;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A friend who signed up through my invite link is announced once with the award; the button opens the invite page. */
@RunWith(RobolectricTestRunner.class)
public class InviteSuccessDialogTest {

    @Test
    public void newInviteeIsAnnouncedOnceAndInviteOpensThePage() throws Exception {
        AppDriver driver = Social.signedIn();
        driver.tap("view_mine", -1);
        driver.waitFor(300);
        driver.tap("view_invite", -1);
        signUpThrough(driver.top().getIntent().getStringExtra("url"), "008613700000001", "小明");
        driver.back();
        // Checked before any relaunch: the sign-up alone, with the invite page still open, must
        // not have shown the dialog.
        assertEquals("no invitee yet at login", 0, invitesShown().size());

        driver.back();
        // Relaunching MainActivity is the step expected to announce the new invitee.
        driver.launch(new Intent(driver.app(), MainActivity.class));
        driver.waitFor(300);
        InviteSuccessDialog dialog = invitesShown().get(0);
        assertEquals("你的好友小明应邀而来", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("10", ((TextView) dialog.findViewById(R.id.tv_award)).getText().toString());

        dialog.findViewById(R.id.btn_invite).performClick();
        driver.waitFor(300);
        assertTrue(driver.top() instanceof WebViewActivity);

        driver.back();
        driver.back();
        driver.launch(new Intent(driver.app(), MainActivity.class));
        driver.waitFor(300);
        // ShadowDialog's record is cumulative, so a count still at 1 means the second launch added
        // no dialog.
        assertEquals("no new invitee, no second announcement", 1, invitesShown().size());
    }

    /** The friend's browser on the link: asks for a texted code, then sends the link page's sign-up form. */
    private static void signUpThrough(String link, String mobile, String nickname) throws Exception {
        // Asks for a code first so the test server stores one in smsCodes for this mobile; the
        // form below reads that code back.
        new URL(TestApp.server().getUrl() + "/api/members/reg/authcode?mobile=" + mobile).openStream().close();
        String form = "mobile=" + mobile + "&vercode=" + TestApp.server().getState().smsCodes.get(mobile)
                + "&pwd=secret1&nickname=" + URLEncoder.encode(nickname, "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL(link).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the response code sends the request and waits for the answer; any status other
        // than 200 fails the test.
        assertEquals(200, http.getResponseCode());
    }

    private static List<InviteSuccessDialog> invitesShown() {
        List<InviteSuccessDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof InviteSuccessDialog) {
                found.add((InviteSuccessDialog) dialog);
            }
        }
        return found;
    }
}
