package com.lorvelix.auth;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs API requests: an HMAC-SHA1 over the method, content type, Date and path, keyed with the app
 * secret. Dates follow the server's clock as last seen in a response.
 */
public class AuthManager {
    static final String APP_SECRET = "YOUR_APP_SECRET";
    private static volatile long serverClockOffset;

    /** Returns {signed request, signature}. */
    public static Object[] sign(Request request, boolean addDate) throws IOException {
        return signWithSecret(request, addDate, APP_SECRET);
    }

    public static Object[] signWithSecret(Request request, boolean addDate, String secret) throws IOException {
        if (addDate || request.header("Date") == null) {
            request = request.newBuilder().header("Date", httpDate()).build();
        }
        String contentType = request.body() != null && request.body().contentType() != null
                ? request.body().contentType().toString() : "";
        String path = request.url().encodedPath() + (request.url().encodedQuery() != null ? "?" + request.url().encodedQuery() : "");
        return new Object[]{request, hmac(request.method() + "\n" + contentType + "\n" + request.header("Date") + "\n" + path, secret)};
    }

    /** Keeps the server's clock offset from the answer's Date header, so later signatures carry its time. */
    public static void checkResponse(Response response) {
        Date date = response.headers().getDate("Date");
        if (date != null) {
            serverClockOffset = date.getTime() - System.currentTimeMillis();
        }
    }

    static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + serverClockOffset));
    }

    static String hmac(String text, String secret) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
