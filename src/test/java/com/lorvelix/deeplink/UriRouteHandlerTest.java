/*
 * Each link is handed to UriRouter.handleDeepLink with a bare Robolectric activity. The intent it
 * started is read back through that activity's shadow, so a case can check the target class and
 * extras, and null means nothing started. The final case resolves a browsable intent through the
 * package manager, which checks the manifest's routing instead of the router.
 */
package com.lorvelix.deeplink;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lorvelix.funtrading.ui.activity.BindMobileActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.activity.VideoPlayerActivity;
import com.lorvelix.funtrading.ui.activity.WelcomeActivity;
import com.lorvelix.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App links (funtrading://) open the screen their qd_type names; a tapped link boots the launcher. */
@RunWith(RobolectricTestRunner.class)
public class UriRouteHandlerTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent open(String link) {
        UriRouter.getInstance().handleDeepLink(Uri.parse(link), page);
        // Taking the next started intent consumes it, so each call sees only what its own link
        // started.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachQdTypeOpensItsScreen() {
        assertEquals(BindMobileActivity.class.getName(), open("funtrading://launch?qd_type=bind_page").getComponent().getClassName());

        Intent profile = open("funtrading://launch?qd_type=user_page&jid=u42");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u42", profile.getStringExtra("jid"));

        // The target URL is encoded so its own ? and = stay inside the url parameter. unkeep=1
        // must arrive as the not_keep extra set to true.
        Intent web = open("funtrading://launch?qd_type=link&unkeep=1&url=" + Uri.encode("http://127.0.0.1/web/a?b=1"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/a?b=1", web.getStringExtra("url"));
        assertEquals(true, web.getBooleanExtra("not_keep", false));

        Intent room = open("funtrading://launch?qd_type=room_page&room_id=123");
        assertEquals(GameRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("123", room.getStringExtra("extra_room_id"));

        assertEquals(VideoPlayerActivity.class.getName(), open("funtrading://launch?qd_type=course_page&number=9").getComponent().getClassName());
        // number 3 starts nothing, while 9 opens the player.
        assertNull("only tutorial 9 has a video", open("funtrading://launch?qd_type=course_page&number=3"));
        assertNull(open("funtrading://launch?qd_type=unknown"));
        // Only the app's scheme counts, even when the query carries a valid qd_type.
        assertFalse("web addresses are not app links", UriRouter.getInstance().isDeepLink(Uri.parse("http://127.0.0.1/?qd_type=bind_page")));

        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("funtrading://room/7")).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
    }

    @Test
    public void linkWithoutItsParameterOpensNothing() {
        assertNull(open("funtrading://launch?qd_type=link"));
        // createDeepLinkIntent also returns null itself, so the empty result comes from the router
        // and not from the start.
        assertNull(UriRouter.getInstance().createDeepLinkIntent(Uri.parse("funtrading://launch?qd_type=link"), page));
        assertNull(open("funtrading://launch?qd_type=course_page"));
    }

    @Test
    public void linkToAnotherHostOrSchemeOpensNothing() {
        assertNull(open("funtrading://launch?qd_type=link&url=" + Uri.encode("http://other.example/a")));
        assertNull(UriRouter.getInstance().createDeepLinkIntent(
                Uri.parse("funtrading://launch?qd_type=link&url=" + Uri.encode("file:///data/data/x")), page));
    }
}
