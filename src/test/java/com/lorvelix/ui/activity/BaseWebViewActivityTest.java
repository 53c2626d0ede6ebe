/*
 * Tests the web screens' JavaMethods bridge, reached through the Robolectric shadow of the
 * WebView. Each test signs in, backs out of the start-up dialogs and opens a page. It then calls
 * bridge methods and reads the javascript: URL the activity loads as the page's callback. The pay
 * test covers a full order sent through WeChat, an order missing keys, and WeChat not installed.
 * The other tests check that user data, app requests and signed redirects are withheld from a page
 * of another host, that a page's headers are forwarded, and that the nav right button calls the
 * page.
 */
package com.lorvelix.ui.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.ui.activity.BindMobileActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.test.TestApp;
import com.lorvelix.url.UrlConfig;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store and WeChat Pay, web pages and their JavaMethods bridge. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    /**
     * A pay order carrying appid, partnerid, prepayid, package, noncestr, timestamp and sign; the
     * shorter order used below has only appid.
     */
    private static final String ORDER = "{\"appid\":\"wx\",\"partnerid\":\"p\",\"prepayid\":\"pre-1\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    /**
     * The activity registers its bridge under the name JavaMethods, and the shadow returns that
     * object, so tests call it as a page would.
     */
    private static BaseWebViewActivity.JavaMethods bridge(WebView webView) {
        return (BaseWebViewActivity.JavaMethods) shadowOf(webView).getJavascriptInterface("JavaMethods");
    }

    /**
     * Answers the degree prompt with view_a, then presses back until no dialog is shown.
     */
    public static AppDriver enterMain() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        while (driver.dialog() != null) {
            driver.back();
        }
        return driver;
    }

    private static WebView openBag(AppDriver driver) {
        // Opens the bag page from the current top activity. settle lets the new activity start
        // before its WebView is looked up by the id qdweb.
        WebViewActivity.open(driver.top(), UrlConfig.getBagUrl());
        driver.settle();
        return (WebView) driver.view("qdweb");
    }

    @Test
    public void storeBuyComesBackUnpaid() {
        AppDriver driver = enterMain();
        driver.tap("view_mine", -1);
        driver.tap("view_shop", -1);
        assertTrue(driver.top() instanceof WebViewActivity);
        WebView webView = (WebView) driver.view("qdweb");
        assertEquals(UrlConfig.getStoreUrl(), shadowOf(webView).getLastLoadedUrl());

        // The callback is loaded with no argument, which is how an unpaid WeChat answer reaches
        // the page.
        bridge(webView).payByWechat(ORDER, "onPaid");
        driver.settle();
        // WeChat answered (unpaid) through WXPayEntryActivity; the page gets its callback with no result.
        assertTrue(driver.top() instanceof WebViewActivity);
        assertEquals("javascript:onPaid()", shadowOf(webView).getLastLoadedUrl());

        bridge(webView).payByWechat("{\"appid\":\"wx\"}", "onPaid");
        driver.settle();
        assertEquals("an order missing its keys answers 0", "javascript:onPaid('0')", shadowOf(webView).getLastLoadedUrl());

        // Removing the WeChat package makes it absent for the app. The page is set to about:blank
        // first, so the check below proves that no callback URL was loaded and only the toast was
        // shown.
        shadowOf(driver.app().getPackageManager()).removePackage("com.tencent.mm");
        webView.loadUrl("about:blank");
        bridge(webView).payByWechat(ORDER, "onPaid");
        driver.settle();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageGetsUserDataRequestsAndSignedRedirects() throws Exception {
        AppDriver driver = enterMain();
        WebView webView = openBag(driver);
        ShadowWebView page = shadowOf(webView);
        // Called by hand to tell the WebView client which URL the page started with, here one on
        // the app's own host. The other-host test passes a foreign URL instead.
        page.getWebViewClient().onPageStarted(webView, UrlConfig.getBagUrl(), null);

        bridge(webView).getLocalDataByApp("UserInfo", "onUser");
        driver.settle();
        // The JSON answer is percent-encoded inside the callback, so %7B is an opening brace and
        // %22jid%22%3A%22 is "jid":".
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:onUser('%7B"));
        assertTrue(page.getLastLoadedUrl().contains("%22jid%22%3A%22" + SessionManager.getCurrentUser().jid + "%22"));
        // A key other than UserInfo gets an empty object, encoded as %7B%7D.
        bridge(webView).getLocalDataByApp("other", "onUser");
        driver.settle();
        assertEquals("javascript:onUser('%7B%7D')", page.getLastLoadedUrl());

        // The relative path goes to the test server and its answer, starting with ret 0, comes
        // back through onList. This needs a network round trip, hence waitFor rather than settle.
        bridge(webView).requestDataByApp("GET", "api/web/invite/list", "", "", "", "onList");
        driver.waitFor(500);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onList('%7B%22ret%22%3A0"));

        String redirect = TestApp.server().getUrl() + "/api/app/redirect?to=store";
        // True means the app handled the URL itself, reloading that same URL with the extra
        // headers checked below.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertEquals(redirect, page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertTrue(headers.get("Authorization").startsWith("QUDIAN qudian:APP_ID:"));
        assertEquals(SessionManager.getCurrentUser().jid, headers.get("X-Qudian-Jid"));

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "funtrading://launch?qd_type=bind_page"));
        driver.settle();
        assertTrue(driver.top() instanceof BindMobileActivity);
    }

    /** A page of another host gets no user data, no requests of the app and no signed redirect. */
    @Test
    public void otherHostsPageGetsNothingOfTheUser() {
        AppDriver driver = enterMain();
        WebView webView = openBag(driver);
        ShadowWebView page = shadowOf(webView);
        // Only the reported start URL is foreign; the WebView still holds the bag page.
        page.getWebViewClient().onPageStarted(webView, "http://other.example/page", null);

        bridge(webView).getLocalDataByApp("userinfo", "onUser");
        driver.settle();
        assertEquals("javascript:onUser('%7B%7D')", page.getLastLoadedUrl());
        bridge(webView).requestDataByApp("GET", "api/web/invite/list", "", "", "", "onList");
        driver.waitFor(500);
        // Still the earlier onUser callback: the request led to no onList load at all.
        assertEquals("javascript:onUser('%7B%7D')", page.getLastLoadedUrl());
        // False leaves the load to the WebView, and no extra headers were ever attached to it.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/api/app/redirect?to=store"));
        assertNull(page.getLastAdditionalHttpHeaders());
    }

    /** The page's headers go with its request. */
    @Test
    public void pageRequestCarriesItsHeaders() throws Exception {
        final String[] seen = new String[1];
        // Port 0 picks a free port. The handler records the X-Page header and answers with the
        // two-byte body {}.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders().getFirst("X-Page");
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        api.start();
        AppDriver driver = enterMain();
        WebView webView = openBag(driver);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, UrlConfig.getBagUrl(), null);

        // The fifth argument is a JSON object of headers to add to the request; the URL is
        // absolute and points at the local server above.
        bridge(webView).requestDataByApp("GET", "http://127.0.0.1:" + api.getAddress().getPort() + "/list", "", "",
                "{\"X-Page\":\"bag\"}", "onList");
        driver.waitFor(500);
        // Stopped before the assertion; if the request was made, the handler ran within the 500 ms
        // wait.
        api.stop(0);
        assertEquals("bag", seen[0]);
    }

    @Test
    public void rightButtonWithoutTextColorShowsAndCallsPage() {
        AppDriver driver = enterMain();
        WebView webView = openBag(driver);

        // The JSON gives the button text and the callback name but no text color.
        bridge(webView).getQdNavRightBtnData("{\"btnTxt\":\"规则\",\"btnFun\":\"onRule\"}");
        driver.settle();
        assertEquals("规则", ((TextView) driver.view("tv_right")).getText().toString());
        driver.tap("tv_right", -1);
        // Tapping the button loads the named page function with no arguments.
        assertEquals("javascript:onRule()", shadowOf(webView).getLastLoadedUrl());
    }
}
