// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk) and the WeChat app behind it: a login is granted
// (code "wx-code-..." for the stand-in server's token exchange), a share succeeds, a payment always comes back unpaid.
// WeChat counts as installed when the phone has its package, com.tencent.mm.
// Answers reach the app the way WeChat's do: an intent to <package>.wxapi.WXEntryActivity / WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_stand_in_type";

    /**
     * This stub ignores appId and checkSignature, whereas WeChat's factory keeps the appId for its
     * requests and, when checkSignature is true, checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        /** The app as it runs now; the context kept at creation may belong to an earlier run of the app. */
        private Context running() {
            Context app = ActivityThread.currentApplication();
            return app != null ? app : context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Ignores appId and always reports success.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                running().getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // This stub answers even when com.tencent.mm is absent, while the SDK's sendReq
            // returns false when it cannot reach an installed WeChat.
            Intent answer;
            if (req instanceof SendAuth.Req) {
                answer = answer("WXEntryActivity", "auth", BaseResp.ErrCode.ERR_OK, null);
                answer.putExtra("code", "wx-code-" + UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra("state", ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                System.out.println("[wechat] pay prepayid=" + ((PayReq) req).prepayId + " -> unpaid");
                answer = answer("WXPayEntryActivity", "pay", BaseResp.ErrCode.ERR_COMM, "unpaid");
                answer.putExtra("prepayId", ((PayReq) req).prepayId);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                System.out.println("[wechat] share scene=" + share.scene + " title="
                        + (share.message == null ? null : share.message.title));
                answer = answer("WXEntryActivity", "share", BaseResp.ErrCode.ERR_OK, null);
            } else {
                return false;
            }
            answer.putExtra("transaction", req.transaction);
            running().startActivity(answer);
            return true;
        }

        private Intent answer(String activity, String type, int errCode, String errStr) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(),
                    context.getPackageName() + ".wxapi." + activity));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra("errCode", errCode);
            intent.putExtra("errStr", errStr);
            return intent;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Reads only this stub's own extras, so it recognises just the intents sendReq built
            // here, not ones sent by the real WeChat app.
            String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
            BaseResp resp;
            if ("auth".equals(type)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                auth.state = intent.getStringExtra("state");
                resp = auth;
            } else if ("pay".equals(type)) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra("prepayId");
                resp = pay;
            } else if ("share".equals(type)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra("errStr");
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
