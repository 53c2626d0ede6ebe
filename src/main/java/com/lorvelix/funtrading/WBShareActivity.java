/*
 * Activity that receives the result of a Weibo share, posts success to the app's
 * weiboShareObserver and then closes. Both onCreate and onNewIntent pass the activity's intent to
 * the Weibo API from ThirdPartyAuthManager, and the result comes back through onResponse.
 */
package com.lorvelix.funtrading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.app.AppContainer;
import com.lorvelix.util.Logger;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    String tag = "WBShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        handleWeiboIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(tag, "onNewIntent");
        super.onNewIntent(intent);
        handleWeiboIntent();
    }

    private void handleWeiboIntent() {
        ThirdPartyAuthManager.getInstance().getWeiboApi().handleWeiboResponse(getIntent(), WBShareActivity.this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Logger.debug(tag, "onResponse");
        // Error code 0 posts 1 to weiboShareObserver, and 1 only logs a cancel; any other code is
        // ignored, and finish() closes the activity in every case.
        switch (baseResponse.errCode) {
            case 0:
                AppContainer.getInstance().weiboShareObserver.post(1);
                break;
            case 1:
                Log.i(tag, "cancel");
                break;
            default:
                break;
        }
        finish();
    }
}
