package com.lorvelix.network.http;

import android.os.Build;
import android.text.TextUtils;

import b.ab;
import b.t;
import b.w;
import b.z;

import com.lorvelix.auth.AuthManager;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.engine.EngineController;
import com.lorvelix.network.http.converter.gson.GsonConverterFactory;
import com.lorvelix.network.http.converter.string.StringConverterFactory;
import com.lorvelix.network.http.interceptor.HttpLoggingInterceptor;
import com.lorvelix.network.http.interceptor.UserAgentInterceptor;
import com.lorvelix.utils.Base64Util;
import com.lorvelix.utils.ChannelUtil;
import com.lorvelix.utils.DisplayUtils;
import com.lorvelix.utils.ErrorReporter;
import com.lorvelix.utils.Logger;
import com.lorvelix.utils.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RestUtility {

    private static Retrofit.Builder retrofitBuilder;
    private static Gson gson;

    static {
        retrofitBuilder = new Retrofit.Builder();
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    }

    public static <S> S createService(String url, Class<S> serviceClass) {
        return createService(url, serviceClass, -1, true);
    }

    public static <S> S createService(String host, Class<S> serviceClass, long readTimeout, final boolean isAuth) {
        w.a_2 builder = newClientBuilder(readTimeout);
        builder.a().add(new t() {
            @Override
            public ab a(a_2 chain) throws IOException {
                boolean hasLogin = SessionManager.getCurrentUser() != null && !TextUtils.isEmpty(SessionManager.getCurrentUser().jid);
                z request = isAuth && hasLogin ? addAuthHeaders(chain.a(), true, null) : chain.a();

                ab response;
                try {
                    response = chain.a(request);
                } catch (Exception e) {
                    Logger.logException(e);
                    ErrorReporter.report("exception---RestUtility" + e.getMessage());
                    throw new IOException("proceed failed !");
                }
                if (isAuth) {
                    AuthManager.checkResponse(response);
                }
                return response;
            }
        });

        w client = builder.b();
        Logger.d("rest", "redirect >>> " + client.q());
        return retrofitBuilder
                .baseUrl(host)
                .addConverterFactory(StringConverterFactory.create())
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

    public static z addAuthHeaders(z request, boolean authentication, String[] ssoParams) throws IOException {
        if (authentication) {
            z.a_2 builder = request.e();

            if (SessionManager.getCurrentUser() != null && !TextUtils.isEmpty(SessionManager.getCurrentUser().jid)) {
                builder.a("X-Qudian-Jid", SessionManager.getCurrentUser().jid);
            }
            builder
                    .a("X-Qudian-Uuid", DisplayUtils.getDeviceId())
                    .a("X-Qudian-Appver", "2.4.0")
                    .a("X-Qudian-Deviceid", DisplayUtils.getDeviceId());
            if (EngineController.getInstance().longitude != null
                    && EngineController.getInstance().latitude != null
                    && EngineController.getInstance().location != null) {
                builder.a("X-Qudian-Lng", String.valueOf(EngineController.getInstance().longitude));
                builder.a("X-Qudian-Lat", String.valueOf(EngineController.getInstance().latitude));
                try {
                    builder.a("X-Qudian-Location", Base64Util.encode(EngineController.getInstance().location.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            z request2 = builder.a();
            if (ssoParams != null && ssoParams.length == 2) {
                Object[] result = AuthManager.signWithSecret(request2, false, ssoParams[1]);
                request = addAuthorization((z) result[0], (String) result[1], ssoParams);
            } else {
                Object[] result = AuthManager.sign(request2, true);
                request = addAuthorization((z) result[0], (String) result[1], null);
            }
        }
        return request;
    }

    private static z addAuthorization(z request, String signature, String[] ssoParams) {
        if (ssoParams != null && ssoParams.length == 2) {
            return request.e().a("Authorization", "QUDIAN " + ssoParams[0] + ":" + signature).a();
        } else {
            return request.e().a("Authorization", "QUDIAN qudian:10000001:" + signature).a();
        }
    }

    public static w.a_2 newClientBuilder(long readTimeout) {
        String userAgent;
        w.a_2 builder = new w.a_2();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.i("OkHttp", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // -1 and 0 both mean "use the default of 20 seconds"
        if (readTimeout == -1 || readTimeout == 0) {
            builder.b(loggingInterceptor)
                    .c(true)
                    .b(false)
                    .a(false)
                    .a(20 * 1000, TimeUnit.MILLISECONDS)
                    .b(20 * 1000, TimeUnit.MILLISECONDS)
                    .c(20 * 1000, TimeUnit.MILLISECONDS);
        } else {
            builder.b(loggingInterceptor)
                    .c(true)
                    .b(false)
                    .a(false)
                    .a(readTimeout, TimeUnit.MILLISECONDS)
                    .b(readTimeout, TimeUnit.MILLISECONDS)
                    .c(readTimeout, TimeUnit.MILLISECONDS);
        }

        userAgent = "FreshMateCampus" + " " + "2.4.0"
                + " (Android;"
                + Build.MODEL
                + ";"
                + Build.VERSION.RELEASE
                + ";"
                + "zh_CN) Channel/"
                + ChannelUtil.getChannel(QDApplication.getContext());
        Logger.d("rest", "userAgent >>> " + userAgent);
        builder.a(new UserAgentInterceptor(userAgent));

        return builder;
    }

    public static w newClient(boolean isAuth) {
        w.a_2 builder = newClientBuilder(-1);
        if (isAuth) {
            builder.a().add(new t() {
                @Override
                public ab a(a_2 chain) throws IOException {
                    z request = addAuthHeaders(chain.a(), true, null);
                    ab response;
                    try {
                        response = chain.a(request);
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
        return builder.b();
    }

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
