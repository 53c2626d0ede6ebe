/*
 * Covers two ways into ShareDialog. The task test opens TaskActivity from the main screen and
 * shares through btn_wx. After returning, the task's button label must change from share to claim.
 * The platform test opens the store page in WebViewActivity, gets its JavaMethods bridge from the
 * WebView's shadow and registers a Handler on shareNotifier. For each of five platform buttons it
 * calls invokeAppShare and expects exactly one message whose obj is 1, with the web page still on
 * top.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvelix.app.AppContainer;
import com.lorvelix.funtrading.ui.activity.TaskActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.ui.activity.BaseWebViewActivity;
import com.lorvelix.ui.activity.BaseWebViewActivityTest;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.url.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share task shared to WeChat turns claimable; every platform's answer reaches the share listeners. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void sharedTaskBecomesClaimable() {
        AppDriver driver = BaseWebViewActivityTest.enterMain();
        driver.tap("btn_task", -1);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof TaskActivity);
        assertEquals("分享", ((TextView) driver.view("btn")).getText().toString());
        driver.tap("btn", -1);
        driver.waitFor(700);
        assertTrue(driver.dialog() instanceof ShareDialog);
        driver.tap("btn_wx", -1);
        // Backing out returns to the task list; the wait of 1000 gives the label time to change
        // before it is read.
        driver.back();
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof TaskActivity);
        assertEquals("领取", ((TextView) driver.view("btn")).getText().toString());
    }

    @Test
    public void everyPlatformAnswersTheShare() {
        AppDriver driver = BaseWebViewActivityTest.enterMain();
        WebViewActivity.open(driver.top(), UrlConfig.getStoreUrl());
        driver.settle();
        BaseWebViewActivity.JavaMethods bridge = (BaseWebViewActivity.JavaMethods)
                shadowOf((WebView) driver.view("qdweb")).getJavascriptInterface("JavaMethods");
        final List<Object> answers = new ArrayList<>();
        Handler listener = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.obj);
            }
        };
        AppContainer.getInstance().shareNotifier.register(listener);
        for (String button : new String[]{"btn_wx", "btn_pyq", "btn_qq", "btn_qqzone", "btn_wb"}) {
            // Cleared for each platform so each button's assertions count only its own answer.
            answers.clear();
            bridge.invokeAppShare("{\"shareurl\":\"http%3A%2F%2F127.0.0.1%2Fweb\",\"sharetitle\":\"t\",\"sharedesc\":\"d\"}");
            driver.waitFor(700);
            driver.tap(button, -1);
            driver.waitFor(100);
            assertEquals(button, 1, answers.size());
            assertEquals(button, 1, answers.get(0));
            assertTrue(driver.top() instanceof WebViewActivity);
        }
        // Unregistered at the end so this test's Handler does not stay on the shared AppContainer
        // notifier.
        AppContainer.getInstance().shareNotifier.unregister(listener);
    }
}
