package com.lorvelix.auth;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Signs a page request made through HttpURLConnection the way AuthManager signs API requests; sets the
 * Date request property it signs.
 */
public class AuthSigner {
    public static String sign(HttpURLConnection connection, boolean addDate) throws IOException {
        if (addDate || connection.getRequestProperty("Date") == null) {
            connection.setRequestProperty("Date", AuthManager.httpDate());
        }
        String contentType = connection.getRequestProperty("Content-Type");
        String query = connection.getURL().getQuery();
        String path = connection.getURL().getPath() + (query != null ? "?" + query : "");
        return AuthManager.hmac(connection.getRequestMethod() + "\n" + (contentType != null ? contentType : "") + "\n"
                + connection.getRequestProperty("Date") + "\n" + path, AuthManager.APP_SECRET);
    }
}
