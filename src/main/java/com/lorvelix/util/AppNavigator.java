package com.lorvelix.util;

import android.app.Activity;
import android.content.Intent;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.FillInfoActivity;
import com.lorvelix.funtrading.ui.activity.MainActivity;

/**
 * Screen changes with the app's transitions.
 */
public class AppNavigator {

    /** The zoom transition used when the main screen replaces a start-up screen. */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Main, or first the profile screen while the current user's profile is not complete. */
    public static void startMain(Activity activity) {
        boolean complete = SessionManager.isUserInfoComplete(SessionManager.getCurrentUserInfo());
        activity.startActivity(new Intent(activity, complete ? MainActivity.class : FillInfoActivity.class));
        applyTransition(activity);
    }
}
