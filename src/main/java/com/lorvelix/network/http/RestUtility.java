/*
 * Builds OkHttp clients and Retrofit services that share one Gson, fixed timeouts, request
 * logging, a User-Agent header, disabled redirects and optional request signing. createService and
 * newClient both start from newClientBuilder and then append an interceptor. That interceptor
 * stamps user, device and location headers plus an Authorization signature through addAuthHeaders,
 * wraps transport failures in an IOException and passes responses to AuthManager.checkResponse.
 * Login and location state are read from SessionManager and EngineController on each request, so
 * headers reflect the state at call time. logResponse is a separate helper that prints a response
 * body between markers.
 */
package com.lorvelix.network.http;

import android.os.Build;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lorvelix.auth.AuthManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.engine.EngineController;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import okhttp3.logging.HttpLoggingInterceptor;
import com.lorvelix.network.http.interceptor.UserAgentInterceptor;
import com.lorvelix.util.Base64Util;
import com.lorvelix.utils.ChannelUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.ErrorReporter;
import com.lorvelix.util.Logger;
import com.lorvelix.util.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RestUtility {

    /**
     * Created once in the static block and reused by every Retrofit service built here; dates use
     * a pattern with a T separator and a numeric zone offset.
     */
    private static Gson gson;

    static {
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static <S> S createService(String url, Class<S> serviceClass) {
        // Defaults to -1, which newClientBuilder turns into 20-second timeouts, and to
        // authenticated requests.
        return createService(url, serviceClass, -1, true);
    }

    public static <S> S createService(String host, Class<S> serviceClass, long readTimeout, final boolean isAuth) {
        OkHttpClient.Builder builder = newClientBuilder(readTimeout);
        // Added after newClientBuilder's User-Agent interceptor, so OkHttp runs that one first and
        // this one receives its output.
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Signing needs a logged-in user: a null user or an empty jid sends the request
                // unsigned even when isAuth is true.
                boolean hasLogin = SessionManager.getCurrentUser() != null && !TextUtils.isEmpty(SessionManager.getCurrentUser().jid);
                Request request = isAuth && hasLogin ? addAuthHeaders(chain.request(), true, null) : chain.request();

                Response response;
                try {
                    response = chain.proceed(request);
                } catch (Exception e) {
                    Logger.logException(e);
                    ErrorReporter.report("exception---RestUtility" + e.getMessage());
                    throw new IOException("proceed failed !");
                }
                // checkResponse runs on every response of an authenticated service, including
                // requests that went out unsigned because nobody was logged in.
                if (isAuth) {
                    AuthManager.checkResponse(response);
                }
                return response;
            }
        });

        OkHttpClient client = builder.build();
        Logger.d("rest", "redirect >>> " + client.followRedirects());
        // Scalars is registered before Gson, and Retrofit uses the first converter that accepts a
        // type. So String and primitive bodies go through scalars and all other types through the
        // shared Gson.
        return new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                })
                .build()
                .create(serviceClass);
    }

    /**
     * When authentication is false, the request comes back untouched. Otherwise every header is
     * set with header(), which replaces any earlier value of the same name. Signing happens last,
     * so the signer receives the request with all headers in place.
     */
    public static Request addAuthHeaders(Request request, boolean authentication, String[] ssoParams) throws IOException {
        if (authentication) {
            Request.Builder builder = request.newBuilder();

            if (SessionManager.getCurrentUser() != null && !TextUtils.isEmpty(SessionManager.getCurrentUser().jid)) {
                builder.header("X-Qudian-Jid", SessionManager.getCurrentUser().jid);
            }
            // The Uuid and Deviceid headers both carry the same device id, and the app version is
            // a fixed string.
            builder
                    .header("X-Qudian-Uuid", DisplayUtils.getDeviceId())
                    .header("X-Qudian-Appver", "2.4.0")
                    .header("X-Qudian-Deviceid", DisplayUtils.getDeviceId());
            // Location headers are sent only when longitude, latitude and the location text are
            // all non-null; the location text is sent as Base64 of its UTF-8 bytes.
            if (EngineController.getInstance().longitude != null
                    && EngineController.getInstance().latitude != null
                    && EngineController.getInstance().location != null) {
                builder.header("X-Qudian-Lng", String.valueOf(EngineController.getInstance().longitude));
                builder.header("X-Qudian-Lat", String.valueOf(EngineController.getInstance().latitude));
                try {
                    builder.header("X-Qudian-Location", Base64Util.encode(EngineController.getInstance().location.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Request request2 = builder.build();
            // An ssoParams array of exactly two entries selects secret signing, with element 1 as
            // the secret and element 0 placed in the Authorization header. Null or any other
            // length falls back to the default signer. Each signer returns a two-element array
            // holding the signed Request and then the signature string.
            if (ssoParams != null && ssoParams.length == 2) {
                Object[] result = AuthManager.signWithSecret(request2, false, ssoParams[1]);
                request = addAuthorization((Request) result[0], (String) result[1], ssoParams);
            } else {
                Object[] result = AuthManager.sign(request2, true);
                request = addAuthorization((Request) result[0], (String) result[1], null);
            }
        }
        return request;
    }

    /**
     * Example: with ssoParams {"k","s"} and signature "abc", the header value is the fixed scheme
     * word, a space, then "k:abc". Without ssoParams, the fixed account prefix is followed by
     * ":abc".
     */
    private static Request addAuthorization(Request request, String signature, String[] ssoParams) {
        if (ssoParams != null && ssoParams.length == 2) {
            return request.newBuilder().header("Authorization", "QUDIAN " + ssoParams[0] + ":" + signature).build();
        } else {
            return request.newBuilder().header("Authorization", "QUDIAN qudian:10000001:" + signature).build();
        }
    }

    /**
     * Both branches apply one value, in milliseconds, to the connect, read and write timeouts, so
     * 5000 gives five seconds each. Redirects are not followed, so 3xx responses reach the caller
     * as they are. Failed connections are retried.
     */
    public static OkHttpClient.Builder newClientBuilder(long readTimeout) {
        String userAgent;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.i("OkHttp", message);
            }
        });
        // BASIC logs only the request and response lines, with body size and timing, and no
        // headers or bodies; output goes through the app Logger at info level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // -1 and 0 both mean "use the default of 20 seconds"
        if (readTimeout == -1 || readTimeout == 0) {
            builder.addNetworkInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        } else {
            builder.addNetworkInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        // The agent string is the app name and version, then the device model, Android release and
        // a fixed locale in parentheses, then the install channel read through the application
        // context.
        userAgent = "FreshMateCampus" + " " + "2.4.0"
                + " (Android;"
                + Build.MODEL
                + ";"
                + Build.VERSION.RELEASE
                + ";"
                + "zh_CN) Channel/"
                + ChannelUtil.getChannel(QDApplication.getContext());
        Logger.d("rest", "userAgent >>> " + userAgent);
        builder.addInterceptor(new UserAgentInterceptor(userAgent));

        return builder;
    }

    /**
     * Unlike createService, this signs every request whenever isAuth is true, without checking for
     * a logged-in user. It always uses the default 20-second timeouts.
     */
    public static OkHttpClient newClient(boolean isAuth) {
        OkHttpClient.Builder builder = newClientBuilder(-1);
        if (isAuth) {
            builder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = addAuthHeaders(chain.request(), true, null);
                    Response response;
                    try {
                        response = chain.proceed(request);
                    } catch (Exception e) {
                        Logger.logException(e);
                        ErrorReporter.report("exception---RestUtility" + e.getMessage());
                        throw new IOException("proceed failed !");
                    }
                    AuthManager.checkResponse(response);
                    return response;
                }
            });
        }
        return builder.build();
    }

    /**
     * Bodies starting with "{" or "[" are parsed as JSON; other non-empty bodies are parsed with
     * the flag false. Null or empty bodies only log a note. Any Throwable from parsing is
     * swallowed and never reaches the caller, and the END marker is always printed.
     */
    public static void logResponse(String responseBody) {
        Logger.i("OkHttp", "==============================================START");
        try {
            if (!TextUtils.isEmpty(responseBody)) {
                if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
                    ResponseParser.parse(responseBody, true);
                } else {
                    Logger.d("OkHttp", "Response Not Json");
                    ResponseParser.parse(responseBody, false);
                }
            } else {
                Logger.d("OkHttp", "Response Empty");
            }
        } catch (Throwable e) {
            Logger.e("OkHttp", "Response Throwable");
        }
        Logger.i("OkHttp", "==============================================END");
    }
}
