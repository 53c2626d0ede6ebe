/*
 * Same WeChat entry flow as WXEntryActivity, but on success it posts the whole BaseResp to
 * wxResultSubject instead of the integer 1, so subscribers of that subject can receive either
 * type. It also builds a short label from the error code for the log line, then always closes the
 * activity.
 */
package com.lorvelix.funtrading.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.app.AppContainer;
import com.lorvelix.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        handleWxIntent();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxIntent();

    }

    private void handleWxIntent() {
        ThirdPartyAuthManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.info(TAG, "onResp WX");
        // Keeps the plain "WX" label only for code -6, since every other code, including unlisted
        // ones, sets its own label below.
        String result = "WX";
        ThirdPartyAuthManager.getInstance().handleResponse(baseResp);
        switch (baseResp.errCode) {
            case -6:
                ThirdPartyAuthManager.getInstance().clearToken();
                break;
            case 0:
                result = "WX ok";
                // The full response is posted so subscribers can read its fields themselves.
                AppContainer.getInstance().wxResultSubject.post(baseResp);
                break;
            case -2:
                result = "WX cancel";
                break;
            case -4:
                result = "WX denied";
                break;
            default:
                result = "WX default failed";
                break;
        }
        Logger.info(TAG, "onResp WX result" + result + "code" + baseResp.errCode + "errorMsg:" + baseResp.errStr);
        finish();
    }


}
