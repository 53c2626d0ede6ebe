package com.lorvelix.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvelix.url.UrlConfig;

/**
 * Tells web links from the app's own links (funtrading://...) and hands the app's links to the
 * registered handler.
 */
public class UriRouter {
    public static final String SCHEME = "funtrading";
    private static final UriRouter INSTANCE = new UriRouter();
    private UriHandler handler;

    public interface UriHandler {
        void handle(Uri uri, Context context);

        Intent createIntent(Uri uri, Context context);
    }

    public static UriRouter getInstance() {
        return INSTANCE;
    }

    public void register(UriHandler handler) {
        this.handler = handler;
    }

    public boolean isWebUrl(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /** A web link to the app's own server, the host of UrlConfig's setting. */
    public boolean isAppUrl(Uri uri) {
        return isWebUrl(uri) && Uri.parse(UrlConfig.getServer()).getHost().equalsIgnoreCase(uri.getHost());
    }

    public boolean isDeepLink(Uri uri) {
        return SCHEME.equalsIgnoreCase(uri.getScheme()) && handler != null;
    }

    public void handleDeepLink(Uri uri, Context context) {
        if (isDeepLink(uri)) {
            handler.handle(uri, context);
        }
    }

    /** The intent that opens the link's screen, or null when it names none. */
    public Intent createDeepLinkIntent(Uri uri, Context context) {
        return isDeepLink(uri) ? handler.createIntent(uri, context) : null;
    }
}
