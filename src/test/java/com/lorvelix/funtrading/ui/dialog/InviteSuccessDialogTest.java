package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.MainActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: a friend who accepted the invite is announced once with the award; the button opens the invite page. */
@RunWith(RobolectricTestRunner.class)
public class InviteSuccessDialogTest {

    @Test
    public void newInviteeIsAnnouncedOnceAndInviteOpensThePage() {
        AppDriver driver = TestApp.loginWithWechat();
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            JsonObject friend = state.newUser("小明");
            ServerState.setOf(state.invitees, SessionManager.getCurrentUserInfo().jid).add(friend.get("jid").getAsString());
        }
        driver.tap("view_a", -1);
        driver.waitFor(500);
        InviteSuccessDialog dialog = invitesShown().get(0);
        assertEquals("你的好友小明应邀而来", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("10", ((TextView) dialog.findViewById(R.id.tv_award)).getText().toString());

        dialog.findViewById(R.id.btn_invite).performClick();
        driver.waitFor(300);
        assertTrue(driver.top() instanceof WebViewActivity);

        driver.back();
        driver.launch(new Intent(driver.app(), MainActivity.class));
        driver.waitFor(300);
        assertEquals("no new invitee, no second announcement", 1, invitesShown().size());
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
