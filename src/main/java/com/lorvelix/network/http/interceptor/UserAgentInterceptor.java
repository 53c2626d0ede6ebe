/*
 * OkHttp interceptor that puts the User-Agent given at construction onto each outgoing request
 * before passing it down the chain.
 */
package com.lorvelix.network.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the app's User-Agent on every request.
 */
public final class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent already on the request rather than adding a second value.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
