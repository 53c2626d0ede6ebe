/*
 * Hands a non-null Retrofit call to the helper's runCall and ignores null calls; the helper itself
 * must be non-null.
 */
package com.lorvelix.network.http;

import okhttp3.ResponseBody;

import com.lorvelix.network.http.data.CostBaseResult;

import retrofit2.Call;

public abstract class BaseCallExecutor {

    private static final String TAG = BaseCallExecutor.class.getSimpleName();

    public void executeCall(CostBaseResult helper, Call<ResponseBody> call) {
        if (call != null) {
            helper.runCall(call);
        }
    }
}
