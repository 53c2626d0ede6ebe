/*
 * Holds one shared AppManager whose loginManager handles the end of a session by signing out on
 * the main thread and restarting the UI at the welcome screen.
 */
package com.lorvelix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.funtrading.ui.activity.WelcomeActivity;

/**
 * App-wide state changes of the session.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    public final LoginManager loginManager = new LoginManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public static class LoginManager {

        /** The server ended the session: sign out and go back to the launch screen. */
        public void onKickedOut() {
            // Posting to the main looper lets onKickedOut be called from any thread, while the
            // sign-out and the activity start run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SessionManager.logout();
                    Context context = QDApplication.getContext();
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    // NEW_TASK is needed because the context is the application context, not an
                    // Activity; CLEAR_TASK removes the signed-in screens so Back cannot return to
                    // them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
