// Stand-in for the Sina Weibo share SDK's IWeiboShareAPI and the Weibo app behind it: a share always succeeds and
// is answered the way Weibo answers, with an intent to the app's <package>.WBShareActivity.
package com.sina.weibo.sdk.api.share;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class IWeiboShareAPI {
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private final Context context;

    IWeiboShareAPI(Context context) {
        this.context = context;
    }

    /** The app as it runs now; the context kept at creation may belong to an earlier run of the app. */
    private Context running() {
        Context app = ActivityThread.currentApplication();
        return app != null ? app : context;
    }

    public boolean registerApp() {
        return true;
    }

    public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
        System.out.println("[weibo] share text=" + request.multiMessage.text + " image=" + request.multiMessage.imagePath);
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".WBShareActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_ERR_CODE, 0);
        running().startActivity(answer);
        return true;
    }

    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
        handler.onResponse(response);
        return true;
    }
}
