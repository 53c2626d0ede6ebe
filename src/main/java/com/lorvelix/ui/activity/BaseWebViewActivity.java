/*
 * Hosts a WebView that loads web pages and gives them a JavaScript bridge into the app, and
 * concrete subclasses supply page lifecycle hooks and reloading from a new intent. initWebView
 * wires the WebView to the shared web and chrome clients and registers JavaMethods under the name
 * "JavaMethods". URL loads flow through shouldOverrideUrlLoading, which routes deep links, app
 * redirect URLs and APK downloads before the WebView loads anything itself. After every page
 * finishes, the activity asks the page for share and right-button data, and the page answers
 * through bridge calls that update the navigation bar. Bridge results return to the page as
 * "javascript:" URLs that call a page-supplied callback name.
 */
package com.lorvelix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.app.AppContainer;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.auth.AuthSigner;
import com.lorvelix.deeplink.UriRouter;
import com.lorvelix.engine.EngineController;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.entity.H5ShareData;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.RightBarInfo;
import com.lorvelix.entity.UrlMsgBody;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.SelectPicturesActivity;
import com.lorvelix.funtrading.ui.dialog.InviteCallbackDialog;
import com.lorvelix.funtrading.ui.dialog.ShareDialog;
import com.lorvelix.funtrading.ui.dialog.WxShareDialog;
import com.lorvelix.funtrading.ui.dialog.WechatLoginDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.tools.ViewVisibilityUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.Logger;
import com.lorvelix.network.http.data.AppDataRequest;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.InviteResult;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.ui.util.WeChatUtils;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.WebLoadingProgressBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Left abstract so subclasses can lay out the views and decide how an intent maps to a page;
 * initWebView must run before any method that touches webView.
 */
public abstract class BaseWebViewActivity extends QDActivity{



    protected WebView webView;
    protected WebLoadingProgressBar progressBar;

    protected TextView titleView;


    /**
     * When non-empty, it replaces any title the page reports, both on screen and in urlMsgBody.
     */
    protected String fixedTitle;
    protected View shareButton;
    protected ImageView backButton;
    protected ImageView closeButton;
    protected View loadingView;
    private Dialog alertDialog;

    protected TextView rightButtonView;
    /**
     * Filled from the page's JSON by getQdNavRightBtnData and read again when the right button is
     * clicked or invokeRightBtnFun runs.
     */
    private RightBarInfo rightBarInfo;
    /**
     * Set only by getQdShareData; showShareDialog does nothing while it is null.
     */
    private H5ShareData shareData;
    protected View navBackground;
    /**
     * Shown or hidden by updateNavBarVisibility from the "notitle" query parameter.
     */
    protected View navBar;
    protected String lastUrl;


    /**
     * Records the URL from the last onPageStarted and the title in use; isAppPage and reloadPage
     * read the URL back.
     */
    protected UrlMsgBody urlMsgBody = new UrlMsgBody();

    /**
     * With this set, back finishes the activity at once instead of walking the page history.
     */
    private boolean justClose;
    /**
     * When false, onPageFinished skips asking the page for share data, so the share button is
     * never updated.
     */
    private boolean shareEnabled;

    /**
     * Static, so it is shared by every instance: activities opened with "not_keep" wait here and
     * are finished as soon as any instance starts another activity.
     */
    private static ArrayList<BaseWebViewActivity> notKeepActivities = new ArrayList<>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read once here; onNewIntent replaces the intent but does not read these flags
        // again.
        justClose = getIntent().getBooleanExtra("just_close",false);
        shareEnabled = getIntent().getBooleanExtra("enable_share",true);

        if(getIntent().getBooleanExtra("not_keep",false)){
            // The contains check keeps an instance from being listed twice.
            if(!notKeepActivities.contains(this)){
                notKeepActivities.add(this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the instance on destroy stops startActivity from later calling finish on an
        // activity that is already gone.
        if(notKeepActivities.contains(this)) {
            notKeepActivities.remove(this);
        }
    }

    protected void loadUrl(String url){
        if(!TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if(scheme==null){
                url = "http://" + url;
                webView.loadUrl(url);
            }else {
                webView.loadUrl(url);
            }
        }
    }

    protected void loadText(String content){
        Logger.debug(TAG,"content:"+content);
        // Loads the string as text/plain, so the page shows the content as literal text rather
        // than rendering it as HTML.
        webView.loadData(content, "text/plain; charset=UTF-8", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before reloadFromIntent so the subclass reads the new intent's extras,
        // not the old ones.
        setIntent(intent);
        reloadFromIntent();
    }

    protected abstract void reloadFromIntent();


    @Override
    public void startActivity(Intent intent) {
        // Each listed activity that is not yet destroyed is finished, and the list is cleared,
        // before the new activity starts. This runs for every startActivity from any instance,
        // including the APK download intent.
        if(!notKeepActivities.isEmpty()){
            for(int i = 0 ; i < notKeepActivities.size() ; i++ ){
                try {
                    BaseWebViewActivity activity = notKeepActivities.get(i);
                    if(!activity.isDestroyed()) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notKeepActivities.clear();
        }

        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With "just_close" set, the page history is ignored.
        if(justClose){
            finish();
            return;
        }

        if (webView.canGoBack()) {
            String url = webView.getUrl();
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int size = backForwardList.getSize();

            // Walks back from the current entry past any entries whose URL equals the shown URL,
            // then jumps to the first one that differs. Example: history [A, B, B] at index 2
            // showing B checks index 2 and 1 (both B), finds A at 0, and sets steps = 0 - 2 = -2,
            // so the WebView goes back two entries to A.
            int curIndex = backForwardList.getCurrentIndex();
            int steps = 1;
            int startIndex = curIndex;
            while (curIndex >= 0){
                WebHistoryItem webHistoryItem = backForwardList.getItemAtIndex(curIndex);
                String historyUrl = webHistoryItem.getUrl();
                if(!url.equals(historyUrl)){
                    steps = curIndex - startIndex;
                    break;
                }else {
                    curIndex --;
                }
            }

            // steps stays at its start value of 1 only when every earlier entry has the shown URL,
            // so there is no distinct page to return to and the activity closes.
            if(steps ==1){
                finish();
            }else {

                webView.goBackOrForward(steps);
            }

        }else {
            finish();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.qdweb);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.requestFocusFromTouch();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Pages reach the methods of JavaMethods marked @JavascriptInterface through a global
        // JavaScript object named "JavaMethods".
        webView.addJavascriptInterface(javaMethods, "JavaMethods");

        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        // A fixed app token is appended to the platform user agent, and a null agent becomes an
        // empty string, so servers can tell requests made inside the app.
        String userAgent = settings.getUserAgentString();
        userAgent = userAgent==null?"":userAgent;
        userAgent+=" Standalone/2.4.0";
        settings.setUserAgentString(userAgent);
        Logger.debug(TAG, ":" + webView.getSettings().getUserAgentString());
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network and skip the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setBlockNetworkImage(false);

        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if(Build.VERSION.SDK_INT>=21){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug(TAG, "onProgressChanged " + newProgress);
            // The progress bar is optional, and subclasses that do not set it get no progress
            // display.
            if(progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Logger.debug(TAG, "onConsoleMessage[" + cm.messageLevel() + "]: " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return super.onConsoleMessage(cm);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // The page title is shown only when no fixed title is set; with a fixed title, only
            // urlMsgBody changes and the title view is left as it is.
            if(TextUtils.isEmpty(fixedTitle)) {
                urlMsgBody.title = title;
                titleView.setText(title);
            }else {
                urlMsgBody.title = fixedTitle;
            }

        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            //Do nothing
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Logger.debug(TAG,"onPageStarted url:"+url);
            super.onPageStarted(webView, url, favicon);
            // The URL is stored before the subclass hook runs, so isAppPage already sees the new
            // page inside onPageStart.
            urlMsgBody.url = url;
            onPageStart(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(TAG,"onPageFinished url:"+url);
            super.onPageFinished(view, url);
            // The subclass hook runs first, and then the title and nav-bar visibility are updated
            // from the finished URL's query parameters.
            onPageLoaded(view,url);
            updateTitleVisibility(url);
            if(shareEnabled) {
                // Posting runs the script after this callback returns. The call only invokes a
                // page-defined function by name, and nothing comes back unless that function calls
                // into the bridge.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG,"javascript:get_qd_share_data()");
                        webView.loadUrl("javascript:get_qd_share_data()");
                    }
                });
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG,"loadJs------>");
                    webView.loadUrl("javascript:get_qd_navrightbtn_data()");
                }
            });
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading url:" + url);
            Uri uri = Uri.parse(url);
            // Checks run in a fixed order: deep link, app redirect, then ".apk" suffix. Returning
            // true stops the WebView from loading the URL itself, and returning false lets it load
            // normally.
            if (UriRouter.getInstance().isDeepLink(uri)) {
                UriRouter.getInstance().handleDeepLink(uri, view.getContext());
                return true;
            }

            if (handleRedirectUrl(view, url)) {
                return true;
            }


            // The suffix check is case-insensitive, and the URL is handed to the system as an
            // ACTION_VIEW intent instead of loading in the page.
            if (url.toLowerCase().endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                return true;
            }
            Logger.debug(TAG,"shouldOverrideUrlLoading:userAgent:"+webView.getSettings().getUserAgentString());
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops the load of any page whose certificate reports an error.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug(TAG,"onReceivedError errorCode:"+errorCode);
            Logger.debug(TAG,"onReceivedError description:"+description);
            // Clears the page body so no partly loaded content stays visible, then hides the
            // loading view on a later UI pass after stopping its animation.
            webView.loadUrl("javascript:document.body.innerHTML=\"\"");
            if(loadingView != null) {
                loadingView.clearAnimation();
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewVisibilityUtils.hide(loadingView);
                    }
                });
            }
        }
    };

    protected abstract void onPageStart(String url);

    protected abstract void onPageLoaded(WebView view, String url);

    /**
     * Sends the page load again through the WebView with signed headers. The HttpURLConnection is
     * used only as a holder for request properties, so AuthSigner.sign can read and set them, and
     * the headers are then copied into a map for WebView.loadUrl.
     */
    protected boolean loadUrlWithHeaders(WebView view, String url) {
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestProperty("X-Qudian-Jid", SessionManager.getCurrentUser().jid);
            connection.addRequestProperty("X-Qudian-Uuid", DisplayUtils.getDeviceId());
            connection.addRequestProperty("X-Qudian-Appver","2.4.0");
            // Location headers are added only when longitude, latitude and location are all
            // non-null; location is sent as the Base64 of its UTF-8 bytes.
            if(EngineController.getInstance().longitude != null && EngineController.getInstance().latitude != null && EngineController.getInstance().location!=null){
                connection.addRequestProperty("X-Qudian-Lng", String.valueOf(EngineController.getInstance().longitude));
                connection.addRequestProperty("X-Qudian-Lat",String.valueOf(EngineController.getInstance().latitude));
                try {
                    connection.addRequestProperty("X-Qudian-Location",Base64Util.encode(EngineController.getInstance().location.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String signture = null;
            try {
                signture = AuthSigner.sign(connection, true);
            } catch (IOException e) {
                e.printStackTrace();
                // On a signing failure it returns true without loading, so the URL counts as
                // handled and the page stays where it was.
                return true;
            }
            Map<String,String> headers = new HashMap<>();
            // The Authorization value is the fixed prefix followed by the signature. Date is
            // copied back from the connection's request properties, so it holds whatever value
            // they carry after signing.
            String authString = "QUDIAN qudian:APP_ID:" + signture;
            headers.put("Authorization",authString);
            headers.put("Date",connection.getRequestProperty("Date"));
            headers.put("X-Qudian-Jid", connection.getRequestProperty("X-Qudian-Jid"));
            headers.put("X-Qudian-Uuid", DisplayUtils.getDeviceId());
            headers.put("X-Qudian-Appver","2.4.0");
            if(EngineController.getInstance().longitude != null && EngineController.getInstance().latitude != null && EngineController.getInstance().location!=null){
                headers.put("X-Qudian-Lng", String.valueOf(EngineController.getInstance().longitude));
                headers.put("X-Qudian-Lat",String.valueOf(EngineController.getInstance().latitude));
                try {
                    headers.put("X-Qudian-Location",Base64Util.encode(EngineController.getInstance().location.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            view.loadUrl(url, headers);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every path returns true, so handleRedirectUrl always reports the URL as consumed once
        // this method is reached.
        return true;
    }

    private boolean handleRedirectUrl(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        if(UriRouter.getInstance().isAppUrl(uri)){
            String path = uri.getPath();
            Logger.debug(TAG, "handleOverrideUrl path:" + path);
            // Only an app URL whose path is exactly "/api/app/redirect" is re-sent with headers;
            // other app URLs load normally.
            if(!TextUtils.isEmpty(path) && path.equals("/api/app/redirect")){
                return loadUrlWithHeaders(webView, url);
            }
        }
        return false;
    }

    /** Whether the page shown (as the web view last reported its start) is one of the app server's own. */
    private boolean isAppPage() {
        // urlMsgBody.url is set in onPageStarted, so while a navigation starts the check follows
        // the new page; it gates the user-info and data-request bridge methods.
        return urlMsgBody.url != null && UriRouter.getInstance().isAppUrl(Uri.parse(urlMsgBody.url));
    }

    public Context getActivityContext(){
        return this;
    }

    protected void invokeRightBtnFun(){
        // Does nothing until the page has supplied right-button data; the function name from that
        // data is called with no arguments.
        if (rightBarInfo != null && webView!=null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String funUrl = "javascript:" + rightBarInfo.btnFun + "()";
                    Logger.debug(TAG, funUrl);
                    webView.loadUrl(funUrl);
                }
            });

        }
    }

    private void showWechatInviteDialog() {
        WechatLoginDialog wechatLoginDialog = new WechatLoginDialog(BaseWebViewActivity.this);
        wechatLoginDialog.show();
    }

    protected void showShareDialog() {
        if (shareData != null) {
            new ShareDialog(getActivityContext(), new ShareDialog.ShareListener() {
                @Override
                public void onShare(ShareManager.SharePlatform sharePlatform, Dialog dialog) {
                    try {
                        ShareManager shareManager = ShareManager.getInstance();
                        String url;
                        // Falls back to the page's current URL when the share data has no URL of
                        // its own.
                        if (TextUtils.isEmpty(shareData.shareurl)) {
                            url = webView.getUrl();
                        } else {
                            url = shareData.shareurl;
                        }

                        // Title and description are URL-decoded as UTF-8 before sharing, and an
                        // UnsupportedEncodingException drops the share silently.
                        shareManager.share(BaseWebViewActivity.this, sharePlatform, url, shareData.shareimage, URLDecoder.decode(shareData.sharetitle, "utf-8")
                                , URLDecoder.decode(shareData.sharedesc, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    protected void updateTitleVisibility(String url) {
        if(url == null){
            return;
        }
        Uri uri = Uri.parse(url);
        // Nav-bar visibility is applied for every URL, but title visibility only for URLs that
        // UriRouter counts as web URLs.
        updateNavBarVisibility(uri);
        if (!UriRouter.getInstance().isWebUrl(uri)){
            return;
        }

        String navititle = uri.getQueryParameter("navtitle");
        // Only navtitle=0 hides the title, and any other value or no value shows it.
        if (!TextUtils.isEmpty(navititle) && navititle.equals("0")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    protected void applyNavStyle(String url) {
        if(url == null){
            return;
        }

        // The URL is trimmed before parsing, so surrounding whitespace does not keep it from
        // matching as a web URL.
        Uri uri = Uri.parse(url.trim());
        if (!UriRouter.getInstance().isWebUrl(uri)){
            return;
        }

        String bgcolor = uri.getQueryParameter("bgcolor");
        String navbgcolor = uri.getQueryParameter("navbgcolor");
        String navtxtcolor = uri.getQueryParameter("navtxtcolor");
        String navititle = uri.getQueryParameter("navtitle");

        updateNavBarVisibility(uri);

        int color;
        if (!TextUtils.isEmpty(bgcolor)) {
            try {
                // Query colours are hex without '#', which is added here. For example
                // bgcolor=ff0000 becomes "#ff0000", which is red. An unparseable value throws
                // IllegalArgumentException, which is caught, so the old colour stays.
                color = Color.parseColor("#" + bgcolor);
                if(webView != null){
                    webView.setBackgroundColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(navititle) && navititle.equals("0")) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(navbgcolor)){
            try {
                color = Color.parseColor("#" + navbgcolor);
                mTintManager.setStatusBarTintColor(color);
                navBackground.setBackgroundColor(color);
                // Any colour other than opaque white (ffffff or ffffffff) is treated as a dark
                // bar: back and close icons, right button and title turn white, and view_bar is
                // hidden. White keeps the existing icons and only switches the status bar to dark
                // mode.
                if (color != Color.WHITE) {

                    backButton.setImageResource(R.drawable.global_nav_btn_back_white_selector);
                    closeButton.setImageResource(R.drawable.nav_btn_close_w_selector);
                    setStatusBarWhiteMode();
                    findViewById(R.id.view_bar).setVisibility(View.GONE);
                    rightButtonView.setTextColor(Color.WHITE);
                    titleView.setTextColor(Color.WHITE);
                }
                else {
                    setStatusBarDarkMode();

                }
            } catch (Exception e) {}

        }
        else
        {
            try {
                // With no navbgcolor, the status bar and nav background are reset to white.
                mTintManager.setStatusBarTintColor(Color.WHITE);
                navBackground.setBackgroundColor(Color.WHITE);
                setStatusBarDarkMode();
            } catch (Exception e) {}
        }

        //使用url指定的导航栏文字颜色
        if (!TextUtils.isEmpty(navtxtcolor)) {
            // Applied last, so a navtxtcolor overrides the white title colour set for a dark nav
            // background.
            try {
                color = Color.parseColor("#" + navtxtcolor);
                titleView.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateNavBarVisibility(Uri uri) {
        String notitle = uri.getQueryParameter("notitle");
        boolean hideNavbar = false;
        // Only notitle=1 hides the whole nav bar.
        if (!TextUtils.isEmpty(notitle) && notitle.equals("1")) {
           hideNavbar = true;
        }

        if(hideNavbar){
            navBar.setVisibility(View.GONE);
        }else {
            navBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are sent back only when the result is OK, extras exist and the page
        // registered a callback through selectPhotoByApp.
        if (requestCode == selectPicRequestCode && resultCode == RESULT_OK) {
            if (data.getExtras() != null && !TextUtils.isEmpty(javaMethods.selectPicCallback)) {
                try {
                    ArrayList images = data.getParcelableArrayListExtra("imgs");
                    final JSONArray imageArray = new JSONArray();
                    // One buffer of about 1.9 MB is reused for every file, and it is replaced by a
                    // larger one when a file is bigger, so each file is read whole.
                    ByteBuffer buffer = ByteBuffer.allocate(1920000);
                    for (int i = 0; i < images.size(); i++) {
                        FileInputStream stream = new FileInputStream(((ImageInfo) images.get(i)).mSquareName);
                        FileChannel channel = stream.getChannel();
                        try {
                            if (channel.size() > buffer.capacity()) {
                                buffer = ByteBuffer.allocate((int) channel.size());
                            }
                            // Reads until the buffer is full or the channel returns no bytes,
                            // which fills the buffer with at most the file's size.
                            while (buffer.hasRemaining() && channel.read(buffer) > 0) {
                            }
                        } finally {
                            channel.close();
                            stream.close();
                        }
                        // only the bytes read from this file are encoded
                        imageArray.put("data:img/jpg;base64," + Base64Util.encode(Arrays.copyOf(buffer.array(), buffer.position())));
                        ((Buffer) buffer).clear();
                    }
                    buffer.duplicate();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback gets a JSON array of "data:img/jpg;base64," strings,
                            // one per image in picker order, inside single quotes.
                            String url = "javascript:" + javaMethods.selectPicCallback + "('" + imageArray.toString() + "')";
                            Logger.info(TAG, url);
                            webView.loadUrl(url);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any failure, such as a missing file, still calls the callback, with an empty
                    // array, so the page is not left waiting.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = "javascript:" + javaMethods.selectPicCallback + "('[]')";
                            Logger.info(TAG, url);
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        } else if (requestCode == resultRequestCode && !TextUtils.isEmpty(javaMethods.resultCallback)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + javaMethods.resultCallback + "()";
                    Logger.info(TAG, url);
                    webView.loadUrl(url);
                    javaMethods.resultCallback = null;
                }
            });
        }
    }

    private JavaMethods javaMethods = new JavaMethods();

    /**
     * Request code for SelectPicturesActivity; onActivityResult uses it to tell picked images
     * apart from pages opened by openNewLink.
     */
    private int selectPicRequestCode = 0x11;

    /**
     * Request code for pages opened through openNewLink with a callback.
     */
    private int resultRequestCode = 0x12;

    public class JavaMethods {
        public String payCallback;


        public String selectPicCallback;
        public String resultCallback;

        /**
         * The handler is created while the activity is constructed, so it runs on that thread's
         * looper. Any message it receives ends the payment wait: it unregisters itself and calls
         * the page back with no argument, ignoring the message contents.
         */
        private Handler wxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!TextUtils.isEmpty(payCallback)) {
                    AppContainer.getInstance().payNotifier.unregister(wxHandler);
                    callback(payCallback,null);
                }
            }
        };

        /**
         * Without data the callback is called with no arguments; otherwise the data is URL-encoded
         * as UTF-8 and passed as one quoted string. For example "0" gives "javascript:cb('0')".
         */
        private void callback(String payCallback,String data){
            try {
                String payUrl = null;
                if(TextUtils.isEmpty(data)){
                    payUrl = "javascript:" + payCallback + "()";
                }else {
                    data = URLEncoder.encode(data,"utf-8");
                    payUrl = "javascript:" + payCallback + "('" + data + "')";
                }

                Logger.debug(TAG, payUrl);
                webView.loadUrl(payUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * 微信支付
         * @param payInfo
         * @param payCallback
         */
        @JavascriptInterface
        public void payByWechat(final String payInfo,String payCallback){
            Logger.debug("web-pay---->", payInfo);
            // The callback name is stored before the UI hop, so wxHandler and the error path both
            // call the latest one.
            this.payCallback = payCallback;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!WeChatUtils.isWeChatInstalled()){
                            ToastUtils.show(getActivityContext(), "请安装微信", Toast.LENGTH_SHORT);
                            return;
                        }
                        Logger.debug("web-pay",payInfo);
                        // Registering before starting payment makes sure a result notification
                        // sent by payWithWechat is not missed.
                        AppContainer.getInstance().payNotifier.register(wxHandler);
                        ThirdPartyAuthManager.getInstance().payWithWechat(payInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppContainer.getInstance().payNotifier.unregister(wxHandler);
                        // When payInfo fails to parse, the page is told at once with "0" instead
                        // of waiting for a notification.
                        callback(JavaMethods.this.payCallback, "0");
                    }
                }
            });
        }

        /**
         * 获取右按钮的配置信息
         * @param data
         */
        @JavascriptInterface
        public void getQdNavRightBtnData(String data){
            Logger.debug(TAG,"getQdNavRightBtnData--->"+data);
            // Gson returns null for null or empty input, and the UI update is then skipped.
            rightBarInfo = new Gson().fromJson(data, RightBarInfo.class);
            if (rightBarInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightButtonView.setText(rightBarInfo.btnTxt);
                    try {
                        // An invalid colour keeps the button's previous text colour, while the
                        // text and click action still update.
                        rightButtonView.setTextColor(Color.parseColor("#" + rightBarInfo.btnTxtColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rightButtonView.setEnabled(true);
                    rightButtonView.setVisibility(View.VISIBLE);
                    rightButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads rightBarInfo when clicked, so a later getQdNavRightBtnData
                            // call changes what an existing listener runs.
                            String url = "javascript:" + rightBarInfo.btnFun + "()";
                            webView.loadUrl(url);
                        }
                    });
                }
            });
            }
        }

        /**
         * 设置 导航栏右按钮的文本
         * @param data
         */
        @JavascriptInterface
        public void setNavRightBtnTxt(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightButtonView.setText(data);
                    rightButtonView.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public void startFlopCountdown(String url){
            // Forwards the URL to flopManager with code 1; updateUserData below sends code 2 with
            // no payload.
            AppContainer.getInstance().flopManager.post(1,url);
        }

        @JavascriptInterface
        public void updateUserData(){
            AppContainer.getInstance().flopManager.post(2);
        }

        /**
         * 获取分享的标题、描述、图片、url
         * @param data
         */
        @JavascriptInterface
        public void getQdShareData(final String data) {
            Logger.debug(TAG,"SHARE----"+data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Empty data keeps the previous share data and button state.
                    if(!TextUtils.isEmpty(data)){
                        shareData = new Gson().fromJson(data, H5ShareData.class);
                        // Only navibtntype 1 shows the share button, and other values make it
                        // INVISIBLE, so it still takes up its space.
                        if (shareData != null && shareData.navibtntype == 1) {
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

        }

        //刷新任务列表
        @JavascriptInterface
        public void updateTaskList(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast picks the post overload for a single null object.
                    AppContainer.getInstance().taskManager.post((Object) null);
                }
            });
        }

        /**
         * 多次选择
         *
         * @param callback         选择照片之后的js回调函数名 (需要传参)
         * @param imagesQuantities 可选择多少张图片  最大张数
         */
        @JavascriptInterface
        public void selectPhotoByApp(final String token, final String callback, final String apiUrl, final String imagesQuantities) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A value above 1 chooses picker mode 1 and otherwise mode 0, with the
                        // count as the maximum. For example "3" gives mode 1 with at most 3
                        // images, and "1" gives mode 0. A non-numeric count throws, is caught, and
                        // shows a toast instead.
                        int count = Integer.parseInt(imagesQuantities);
                        selectPicCallback = callback;
                        SelectPicturesActivity.startForResult(BaseWebViewActivity.this, selectPicRequestCode, count > 1 ? 1:0, count, 0,null);
                    } catch (Exception e) {
                        Toast.makeText(BaseWebViewActivity.this, "用户信息验证失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        /**
         * 调用分享
         * @param jsonData json数据：
         *                shareurl:分享的url
         *                shareimage: 分享的图片
         *                sharetitle:分享的标题
         *                sharedesc：分享的描述
         */
        @JavascriptInterface
        public void invokeAppShare(final String jsonData){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final H5ShareData data = new Gson().fromJson(jsonData,H5ShareData.class);
                    if (data == null) {
                        return;
                    }
                    // The parsed data is decoded before the dialog opens, and the dialog is
                    // dismissed before sharing starts.
                    data.decode();
                    ShareDialog share = new ShareDialog(getActivityContext(), new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(ShareManager.SharePlatform sharePlatform, Dialog dialog) {
                            dialog.dismiss();
                            ShareManager shareManager = ShareManager.getInstance();
                            shareManager.share(BaseWebViewActivity.this,sharePlatform,data.shareurl,data.shareimage,data.sharetitle,data.sharedesc);
                        }
                    },false);
                    share.show();
                }
            });
        }

        /**
         * 微信邀请
         * @param data
         */
        @JavascriptInterface
        public void inviteByWechat(final String data){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!WeChatUtils.isWeChatInstalled()){
                        ToastUtils.show(getActivityContext(),"请安装微信",Toast.LENGTH_SHORT);
                        return;
                    }

                    // A user with no third_uuid is shown the login dialog first, and the invite is
                    // not sent.
                    if (TextUtils.isEmpty(SessionManager.getCurrentUser().third_uuid)) {
                        showWechatInviteDialog();
                    } else {
                        if (!TextUtils.isEmpty(data)) {
                            final H5ShareData shareData = new Gson().fromJson(data, H5ShareData.class);
                            shareData.decode();
                            WxShareDialog share = new WxShareDialog(getActivityContext(), new ShareDialog.ShareListener() {
                                @Override
                                public void onShare(ShareManager.SharePlatform sharePlatform, Dialog dialog) {
                                    dialog.dismiss();
                                    // Only a PYQ share registers inviteHandler, so the server
                                    // request after sharing runs only for that platform.
                                    if (sharePlatform == ShareManager.SharePlatform.PYQ){
                                        AppContainer.getInstance().shareNotifier.register(inviteHandler);
                                    }
                                    ShareManager shareManager = ShareManager.getInstance();
                                    shareManager.share(BaseWebViewActivity.this, sharePlatform, shareData.shareurl, shareData.shareimage, shareData.sharetitle, shareData.sharedesc);
                                }
                            },false);
                            share.show();
                        } else {
                            ToastUtils.show(getActivityContext(),"获取分享信息失败", Toast.LENGTH_SHORT);
                        }
                    }

                }
            });

        }

        /**
         * 打开一个新的WebView
         * @param url    打开这个url对应的WebView
         */
        @JavascriptInterface
        public void openNewLink(final String url,final String flag,final String callback){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no callback the link is just opened; with a callback it is opened for
                    // result, so onActivityResult can call resultCallback when that page returns.
                    if(TextUtils.isEmpty(callback)) {
                        try {
                            Uri uri = Uri.parse(URLDecoder.decode(url,"utf-8"));
                            if(uri != null) {
                                if (UriRouter.getInstance().isWebUrl(uri)) {
                                    // The URL is decoded again for loading, and flag "1" is passed
                                    // as true.
                                    WebViewActivity.start(getActivityContext(), URLDecoder.decode(url,"utf-8"), "1".equals(flag));
                                } else if (UriRouter.getInstance().isDeepLink(uri)) {
                                    UriRouter.getInstance().handleDeepLink(uri, getActivityContext());
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The callback is stored before the URL is checked, so a URL that is
                        // neither web nor deep link leaves it set while nothing opens.
                        resultCallback = callback;
                        Intent intent = null;
                        try {
                            Uri uri = Uri.parse(URLDecoder.decode(url,"utf-8"));
                            if(uri != null) {
                                if (UriRouter.getInstance().isWebUrl(uri)) {
                                    intent = WebViewActivity.createIntent(getActivityContext(), URLDecoder.decode(url,"utf-8"), "1".equals(flag));
                                } else if (UriRouter.getInstance().isDeepLink(uri)) {
                                    intent = UriRouter.getInstance().createDeepLinkIntent(uri,getActivityContext());
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if(intent != null){
                            startActivityForResult(intent,resultRequestCode);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLocalDataByApp(String key, final String callback) {
            Logger.debug(TAG, "getLocalDataByApp:key:" + key);
            Logger.debug(TAG,"getLocalDataByApp:callback:"+callback);
            String json = "{}";
            if (!TextUtils.isEmpty(key)) {
                // The key matches case-insensitively, and only on an app page is the current user
                // info serialised with null fields kept. Every other request gets "{}".
                if ("userinfo".equals(key.toLowerCase()) && isAppPage()) {
                    json = new GsonBuilder().serializeNulls().create().toJson(SessionManager.getCurrentUserInfo());
                }
            }

            if(webView != null) {
                final String data = json;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The JSON is URL-encoded so quotes inside it cannot end the
                            // single-quoted argument; the page must decode it.
                            String encodedData = URLEncoder.encode(data, "utf-8");
                            String url = "javascript:" + callback + "('" + encodedData + "')";
                            Logger.debug(TAG, url);
                            webView.loadUrl(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void jumpToWolfTwelve(){
            // The flag makes repeat calls do nothing, and the activity then finishes at its next
            // onPause.
            if(!finishOnPause) {
                finishOnPause = true;
                AppContainer.getInstance().pageManager.post("3");
            }
        }


        @JavascriptInterface
        public void requestDataByApp(String method, final String api, String pathParam, String bodyParams, String headParams, final String callback) {
            Logger.debug(TAG, "requestDataByApp:method:" + method);
            // Requests run only when a method is given and the page is an app page, and otherwise
            // the callback is never called.
            if (!TextUtils.isEmpty(method) && isAppPage()) {
                AppDataRequest appDataRequest = new AppDataRequest();
                appDataRequest.request(method, api, pathParam, bodyParams, headParams, new RequestCallback() {
                    @Override
                    public void onRequestDone(final CostBaseResult result) {
                        Logger.debug(TAG,"requestDataByApp---done");
                        if(webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Removes the two-character sequences backslash-n and
                                        // backslash-r, not real line breaks, before URL-encoding
                                        // the response for the callback.
                                        String resultData = result.getResponseData().replace("\\n", "").replace("\\r", "");
                                        Logger.debug(TAG,"RESULT--1:"+resultData);
                                        resultData = URLEncoder.encode(resultData, "utf-8");
                                        String url = "javascript:" + callback + "('" + resultData + "')";
                                        Logger.debug(TAG, url);
                                        webView.loadUrl(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // If reading or encoding the response fails, the callback
                                        // still runs, with an empty string.
                                        String url = "javascript:" + callback + "('')";
                                        Logger.debug(TAG, url);
                                        webView.loadUrl(url);
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onRequestError(final CostBaseResult result) {
                        Logger.debug(TAG,"requestDataByApp---error");
                        if(webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String url = null;
                                        if (!TextUtils.isEmpty(result.getResponseData())) {
                                            url = "javascript:" + callback + "('" + URLEncoder.encode(result.getResponseData(), "utf-8") + "')";
                                        } else {
                                            // An error with no response body reaches the page as
                                            // "{}".
                                            url = "javascript:" + callback + "('{}')";
                                        }
                                        Logger.debug(TAG, url);
                                        webView.loadUrl(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * 分享的handler
         */
        private Handler inviteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // It unregisters itself first, so one share notification triggers at most one
                // server request.
                AppContainer.getInstance().shareNotifier.unregister(this);
                UserRequest request = new UserRequest();

                request.request(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        handleInviteResult((InviteResult) o);
                    }

                    public void handleInviteResult(InviteResult result) {
                        if (result != null && result.isSuccess()){
                            // The dialog appears only for a successful result whose award_gold_num
                            // is exactly 5.
                            if (result.award_gold_num == 5)
                                new InviteCallbackDialog(BaseWebViewActivity.this).show();
                        }

                    }
                });
            }
        };

        @JavascriptInterface
        public void appAlert(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is kept in alertDialog and has one button that only dismisses it.
                    alertDialog = DialogUtils.generateDialog(BaseWebViewActivity.this, message, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void appLoading(final String action, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "show" and "hide" are acted on. "show" dims the background and turns a
                    // null message into an empty string.
                    if("show".equals(action)){
                        showDimProgressDialog(true,message==null?"":message);
                    }
                    if("hide".equals(action)){
                        dismissProgressDialog();
                    }
                }
            });
        }

        @JavascriptInterface
        public void appGoback() {
            Logger.debug(TAG, "appGoback");
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through onBackPressed, so the page's back request follows the same
                        // justClose and history rules as the system back key.
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void showProgressDialog(String strTitle){
        // Dialogs opened through this override have no dimming; showDimProgressDialog(true, ...)
        // is the dimmed form.
        showDimProgressDialog(false,strTitle);
    }

    public void showDimProgressDialog(boolean dim,String strTitle){
        // The superclass call comes first because it creates or reuses mProgressDialog, whose
        // window dim amount is then set to 0.6 or 0.
        super.showProgressDialog(strTitle);
        if(dim) {
            if (mProgressDialog != null && mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setDimAmount(0.6f);
            }
        }else {
            if (mProgressDialog != null && mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setDimAmount(0);
            }
        }
    }

    protected Runnable dismissProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips dismissal once the activity is destroyed, so a delayed run cannot touch a
            // dialog whose window is gone.
            if(!isDestory) {
                dismissProgressDialog();
            }
        }
    };


    @Override
    public void dismissProgressDialog() {
        // Cancelling any scheduled dismissProgressRunnable stops a delayed dismiss from firing
        // after a later dialog has been shown.
        DelayedTaskUtils.cancel(dismissProgressRunnable);
        super.dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes the WebView's timers and script work that onPause stopped.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
        // Set by jumpToWolfTwelve, so the activity closes as soon as it leaves the foreground.
        if(finishOnPause){
            finish();
        }
    }

    private boolean finishOnPause;

    public void reloadPage () {
        Logger.debug("WTEST", "\nreload");
        if(webView != null) {
            Logger.debug(TAG, "reload:userAgent:" + webView.getSettings().getUserAgentString());
            String curUrl = webView.getUrl();
            Logger.debug("WTEST", "getUrl:\t" + curUrl);
            // The WebView can report no URL, for example after a failed first load, so the last
            // URL seen in onPageStarted is loaded instead.
            if(TextUtils.isEmpty(curUrl) && urlMsgBody !=null && !TextUtils.isEmpty(urlMsgBody.url) ){
                Logger.debug("WTEST","mUrlMsgBody.url:\t"+urlMsgBody.url);
                curUrl = urlMsgBody.url;
            }

            Logger.debug("WTEST","curUrl:\t"+curUrl);
            webView.loadUrl(curUrl);
        }
    }

}
