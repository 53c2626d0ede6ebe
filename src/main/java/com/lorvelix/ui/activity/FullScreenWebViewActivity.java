/*
 * Opens a web page in a full-screen window by setting the fullscreen flag and then running
 * WebViewActivity's setup.
 */
package com.lorvelix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Web page without the status bar (store, coins, diamonds, bag).
 */
public class FullScreenWebViewActivity extends WebViewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("url", url);
        // startActivity from a context that is not an activity needs the new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is already full screen when the parent sets its
        // content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
