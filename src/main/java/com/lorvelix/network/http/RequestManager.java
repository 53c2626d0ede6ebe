/*
 * Sends a Retrofit call asynchronously and hands the outcome to the listener of the wrapper that
 * submitted it. Every response or failure is wrapped in a fresh CostBaseResult holding the HTTP
 * code, the body text and any read error. That result is then routed to onRequestDone or
 * onRequestError.
 */
package com.lorvelix.network.http;

import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.data.CostBaseResult;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a wrapper's call. The listener is taken when the call is submitted and each call reports into its own
 * result holder, so a wrapper reused for overlapping calls keeps them apart.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void request(CostBaseResult task, Call<ResponseBody> call) {
        // If the listener is null, the outcome is dropped without notice.
        final RequestCallback listener = task.getOnNetworkListener();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CostBaseResult result = new CostBaseResult();
                result.setHttpCode(response.code());
                try {
                    // For a non-2xx response the error body is read instead, so onRequestError
                    // still receives the server's error text. string() consumes the body, so it is
                    // read only once, here.
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    if (body != null) {
                        result.setResponseData(body.string());
                    }
                } catch (IOException e) {
                    result.setError(e);
                }
                // Success needs a 2xx code and a body read without an IOException. For example, a
                // 200 whose body fails to read goes to onRequestError with httpCode 200 and the
                // error set. Only successful responses are logged.
                if (response.isSuccessful() && result.getError() == null) {
                    RestUtility.logResponse(result.getResponseData());
                    if (listener != null) {
                        listener.onRequestDone(result);
                    }
                } else if (listener != null) {
                    listener.onRequestError(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure httpCode stays 0 and there is no body, so getJsonData
                // reports error_code 1002 with the throwable's message.
                CostBaseResult result = new CostBaseResult();
                result.setError(t);
                if (listener != null) {
                    listener.onRequestError(result);
                }
            }
        });
    }
}
