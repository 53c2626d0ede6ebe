/*
 * Hosts a web page under a navigation bar. The static helpers build the intent with "url" and
 * "not_keep". onCreate binds the bar's views, wires back, close and share, then sets up the web
 * view and loads the URL from the intent. The page callbacks record the last URL and show close
 * only when the web view has history.
 */
package com.lorvelix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

/**
 * In-app web page with a navigation bar. The page is given in the "url" extra; "not_keep" makes the
 * page close when it opens another screen.
 */
public class WebViewActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * The new task flag is added for a context that is not an activity, because startActivity from
     * such a context requires it.
     */
    public static Intent createIntent(Context context, String url, boolean notKeep) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("not_keep", notKeep);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, String url, boolean notKeep) {
        context.startActivity(createIntent(context, url, notKeep));
    }

    /**
     * start, open, launch and startWithUrl behave the same way: each opens the page with notKeep
     * false.
     */
    public static void start(Context context, String url) {
        start(context, url, false);
    }

    public static void open(Context context, String url) {
        start(context, url, false);
    }

    public static void launch(Context context, String url) {
        start(context, url, false);
    }

    public static void startWithUrl(Context context, String url) {
        start(context, url, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        navBar = findViewById(R.id.view_nav);
        // The nav bar view itself serves as the nav background here.
        navBackground = navBar;
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        shareButton = findViewById(R.id.iv_share);
        rightButtonView = (TextView) findViewById(R.id.tv_right);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The view fields are all assigned above, before the web view setup and the first load
        // run.
        initWebView();
        reloadFromIntent();
    }

    @Override
    protected void reloadFromIntent() {
        // A missing "url" extra gives null, which is passed on unchanged to applyNavStyle and
        // loadUrl.
        String url = getIntent().getStringExtra("url");
        applyNavStyle(url);
        loadUrl(url);
    }

    @Override
    protected void onPageStart(String url) {
        lastUrl = url;
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        // Close appears once there is a page to go back to, so a deep history can be left at once.
        closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Back goes through onBackPressed, while close finishes the activity whatever the
                // page history.
                onBackPressed();
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
        }
    }
}
