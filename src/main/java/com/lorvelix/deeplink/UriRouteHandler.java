/*
 * Routes deep-link URIs to app screens based on their qd_type query parameter. handle launches the
 * screen directly, while createIntent builds an Intent for the caller to launch. Both methods
 * recognize the same values and read their parameters the same way, except that only handle knows
 * course_page, so createIntent returns null for it. A missing or empty qd_type, an unknown value
 * or any parse failure launches nothing and yields a null Intent. Caught exceptions are printed
 * and never rethrown.
 */
package com.lorvelix.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvelix.funtrading.ui.activity.BindMobileActivity;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.activity.ProfileActivity;
import com.lorvelix.funtrading.ui.activity.VideoPlayerActivity;
import com.lorvelix.ui.activity.WebViewActivity;

import java.net.URLDecoder;

public class UriRouteHandler implements UriRouter.UriHandler {

    @Override
    public void handle(Uri uri, Context context) {
        String qd_type = uri.getQueryParameter("qd_type");
        if (!TextUtils.isEmpty(qd_type)) {
            if (qd_type.equals("bind_page")) {
                context.startActivity(new Intent(context, BindMobileActivity.class));
            } else if (qd_type.equals("user_page")) {
                // Passes null as the second argument and the raw jid, which is itself null when
                // the parameter is absent.
                ProfileActivity.start(context, null, uri.getQueryParameter("jid"));
            } else if (qd_type.equals("link")) {
                try {
                    // A missing url parameter makes decode throw, and the catch below absorbs it,
                    // so nothing opens. The decoded URL opens only if UriRouter's isAppUrl accepts
                    // it. unkeep set to exactly "1" turns the flag on; any other value, or none,
                    // leaves it off.
                    String url = URLDecoder.decode(uri.getQueryParameter("url"), "UTF-8");
                    if (UriRouter.getInstance().isAppUrl(Uri.parse(url))) {
                        WebViewActivity.start(context, url, "1".equals(uri.getQueryParameter("unkeep")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qd_type.equals("room_page")) {
                try {
                    // Example: room_id=123 decodes to "123" and launches room 123. "abc" makes
                    // parseLong throw NumberFormatException, which is caught, so nothing launches.
                    String room = URLDecoder.decode(uri.getQueryParameter("room_id"), "UTF-8");
                    if (!TextUtils.isEmpty(room)) {
                        GameRoomActivity.launchByRoomId(context, Long.parseLong(room));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qd_type.equals("course_page")) {
                try {
                    // A missing or non-numeric number throws NumberFormatException, which is
                    // caught below. Only the value 9 plays a video, from a bundled resource path
                    // built on this app's package name.
                    int index = Integer.parseInt(uri.getQueryParameter("number"));
                    if (index == 9) {
                        VideoPlayerActivity.start(context, "android.resource://" + context.getPackageName() + "/2131034113");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Intent createIntent(Uri uri, Context context) {
        String qd_type = uri.getQueryParameter("qd_type");
        if (!TextUtils.isEmpty(qd_type)) {
            if (qd_type.equals("bind_page")) {
                return new Intent(context, BindMobileActivity.class);
            } else if (qd_type.equals("user_page")) {
                Intent intent = new Intent(context, ProfileActivity.class);
                // The jid is stored under the extra key "jid"; if the parameter is absent, the
                // stored value is null.
                intent.putExtra("jid", uri.getQueryParameter("jid"));
                return intent;
            } else if (qd_type.equals("link")) {
                try {
                    String url = URLDecoder.decode(uri.getQueryParameter("url"), "UTF-8");
                    if (UriRouter.getInstance().isAppUrl(Uri.parse(url))) {
                        return WebViewActivity.createIntent(context, url, "1".equals(uri.getQueryParameter("unkeep")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (qd_type.equals("room_page")) {
                try {
                    String room = URLDecoder.decode(uri.getQueryParameter("room_id"), "UTF-8");
                    if (!TextUtils.isEmpty(room)) {
                        return GameRoomActivity.createLaunchIntent(context, Long.parseLong(room));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for course_page, an unknown or empty qd_type, a rejected link URL, an empty room
        // and every caught exception.
        return null;
    }
}
