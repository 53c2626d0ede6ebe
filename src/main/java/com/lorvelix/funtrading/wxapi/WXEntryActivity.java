/*
 * Receives callbacks from the WeChat SDK: each incoming intent is passed to the shared API object
 * from ThirdPartyAuthManager, with this activity as the handler. onResp forwards the response to
 * ThirdPartyAuthManager, then clears its token or posts 1 to wxResultSubject depending on the
 * error code, and always closes the activity.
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    String TAG = "WXEntryActivity";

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
        // The new intent replaces the old one so that handleWxIntent, which reads getIntent,
        // parses this response rather than the one that started the activity.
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
        ThirdPartyAuthManager.getInstance().handleResponse(baseResp);
        // Only codes -6 and 0 get extra handling here; other codes have already gone to
        // handleResponse and just close the activity.
        switch (baseResp.errCode) {
            case -6:
                ThirdPartyAuthManager.getInstance().clearToken();
                break;
            case 0:
                AppContainer.getInstance().wxResultSubject.post(1);
                break;
        }
        finish();
    }


}
