/*
 * Host stand-in: plays the parts that Robolectric has no engine for. `game` hands an action to the app's
 * Cocos bridge as the game scene's script would; `js` calls a bridge method of the current web page as the
 * loaded page's script would.
 */
package com.lorvelix.host;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

class Bridges {

    static void game(AppDriver driver, String action, String json) throws Exception {
        JSONObject object = new JSONObject(json);
        object.put("action", action);
        Cocos2dBridge.invokeApp(object.toString());
        driver.settle();
    }

    /** args: a JSON array, or words separated by spaces. */
    static void js(AppDriver driver, String method, String args) throws Exception {
        WebView webView = webView(driver.top().getWindow().getDecorView());
        if (webView == null) {
            System.out.println("(no web page)");
            return;
        }
        // A page's script runs once the page has started, which a web engine reports and Robolectric's does not
        String page = webView.getUrl();
        if (page != null && !page.startsWith("javascript:")) {
            shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        }
        Object bridge = shadowOf(webView).getJavascriptInterface("JavaMethods");
        Object[] values;
        if (args.startsWith("[")) {
            JSONArray array = new JSONArray(args);
            values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.get(i).toString();
            }
        } else {
            values = args.isEmpty() ? new Object[0] : args.split("\\s+");
        }
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == values.length) {
                Object result = m.invoke(bridge, values);
                if (result != null) {
                    System.out.println("js returned: " + result);
                }
                driver.settle();
                return;
            }
        }
        System.out.println("(no bridge method " + method + " with " + values.length + " arguments)");
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
