/*
 * Singleton that manages WeChat login tokens and payment requests, and lazily creates the WeChat,
 * Weibo and QQ SDK objects. requestToken asks getTokenState for a state. State 1 answers with the
 * stored token and state 2 refreshes it. State 0 saves the callback and sends an authorization
 * request to WeChat. WeChat's reply later reaches handleResponse, which exchanges the code for a
 * token. handleToken then saves or clears the token in ConfigCache, answers the pending
 * tokenCallback, and clears it. Only one pending callback is held, so a second request made before
 * the reply replaces the first.
 */
package com.lorvelix.cache;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.network.http.data.WeixinApi;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.app.AppContainer;
import com.lorvelix.util.ErrorReporter;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAuthManager {
    private IWXAPI wxApi;
    /**
     * In-memory copy of the saved token, loaded lazily from ConfigCache by getTokenState.
     */
    private WXTokenInfo tokenInfo;
    /**
     * The single callback waiting on an asynchronous authorization or refresh. Each outcome path
     * calls it if it is set, then nulls it.
     */
    private NetCallback<WXTokenInfo, String> tokenCallback;
    private WeixinApi wechatTokenRequest;
    /**
     * The app's versionName is stamped on saved tokens. A mismatch makes getTokenState return 0,
     * so the user must authorize again.
     */
    private String versionName = "2.4.0";
    private IWeiboShareAPI weiboApi;
    private Tencent tencentApi;

    /**
     * Volatile together with the double-checked lock in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile ThirdPartyAuthManager instance;

    private ThirdPartyAuthManager() {
        try {
            versionName = QDApplication.getContext().getPackageManager().getPackageInfo(
                    QDApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "2.4.0";
            e.printStackTrace();
        }
    }

    public static ThirdPartyAuthManager getInstance() {
        if(instance==null) {
            synchronized (ThirdPartyAuthManager.class) {
                if(instance==null) {
                    instance = new ThirdPartyAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 微信授权回调,支付回调
     */
    public void handleResponse(BaseResp baseResp) {
        // Routes by response type: authorization results feed the token flow, payment results are
        // broadcast, and anything else fails the pending token request.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
            // On success the short-lived code is exchanged for a token, and handleToken finishes
            // the flow.
            if(sendResp.errCode == BaseResp.ErrCode.ERR_OK) {
                //微信授权成功！！！接下来获取token
                wechatTokenRequest = new WeixinApi();
                wechatTokenRequest.getWeixinToken(sendResp.code, new NetCallback<WXTokenInfo, String>() {
                    @Override
                    public void onSuccess(WXTokenInfo data) {
                        onTokenReceived(data);
                    }

                    @Override
                    public void onFailed(String err) {
                        onTokenError(err);
                    }

                    public void onTokenReceived(WXTokenInfo data) {
                        handleToken(data);
                    }

                    public void onTokenError(String err) {
                        if(tokenCallback!=null){
                            tokenCallback.onFailed(err);
                        }
                        Log.i("ssssss", "null--getWXToken");
                        tokenCallback = null;
                    }
                });
            }else{
                //微信授权失败
                if(tokenCallback!=null){
                    tokenCallback.onFailed(null);
                }
                Log.i("ssssss", "null--getWXToken");
                tokenCallback = null;
            }
        } else if (baseResp instanceof PayResp) {
            PayResp resp = (PayResp) baseResp;
            // Posts 1 to payNotifier for every PayResp, whatever its errCode.
            AppContainer.getInstance().payNotifier.post(Integer.valueOf(1));
        } else {
            if(tokenCallback!=null){
                tokenCallback.onFailed(null);
            }
            Log.i("ssssss", "null--getWXToken");
            tokenCallback = null;
        }
    }

    /**
     * 处理获取到的token，有效则缓存并回调，无效则清除缓存
     */
    private void handleToken(final WXTokenInfo info) {
        // A token without a unionId counts as a failure, and the saved token is deleted as well.
        if (info == null || TextUtils.isEmpty(info.unionId)) {
            ConfigCache.getInstance().removeObject(WXTokenInfo.class);
            tokenInfo = null;
            //获取openid失败！！
            if(tokenCallback!=null){
                tokenCallback.onFailed("request openid failed!");
            }
            Log.i("ssssss", "null--removeCache");
            tokenCallback = null;
        } else {
            // refreshTokenTime restarts only for a first token or a new refresh token. A refresh
            // that returns the same refresh token keeps the original time, so the 25-day limit in
            // getTokenState still applies.
            if (tokenInfo == null || !tokenInfo.refreshToken.equals(info.refreshToken)) {
                info.refreshTokenTime = System.currentTimeMillis();
            }
            tokenInfo = info;
            // updateTime restarts the access-token expiry clock that getTokenState compares with
            // expiresIn.
            tokenInfo.updateTime = System.currentTimeMillis();
            tokenInfo.versionName = versionName;
            ConfigCache.getInstance().putObject(tokenInfo);
            if(tokenCallback!=null){
                tokenCallback.onSuccess(info);
            }
            Log.i("ssssss", "null--handleResult");
            tokenCallback = null;
        }
    }

    /**
     * 请求token
     */
    public void requestToken(final NetCallback<WXTokenInfo, String> callback) {
        switch (getTokenState()) {
            case 0:
                requestAuth(callback);
                break;
            case 1:
                // A valid token answers synchronously, with no network call and no change to
                // tokenCallback.
                callback.onSuccess(tokenInfo);
                break;
            case 2:
                wechatTokenRequest = new WeixinApi();
                tokenCallback = callback;
                // tokenInfo is non-null here, because getTokenState returns 2 only after loading a
                // token.
                wechatTokenRequest.refreshWeixinToken(tokenInfo.refreshToken, new NetCallback<WXTokenInfo, String>() {
                    @Override
                    public void onSuccess(WXTokenInfo data) {
                        onRefreshed(data);
                    }

                    @Override
                    public void onFailed(String err) {
                        onRefreshError(err);
                    }

                    public void onRefreshed(WXTokenInfo data) {
                        if (tokenInfo != null) {
                            // Copies the saved unionId onto the refreshed data before handleToken
                            // checks that field.
                            data.unionId = tokenInfo.unionId;
                        }
                        handleToken(data);
                    }

                    public void onRefreshError(String err) {
                        // A failed refresh deletes the saved token, so the next requestToken gets
                        // state 0 and full authorization.
                        ConfigCache.getInstance().removeObject(WXTokenInfo.class);
                        tokenInfo = null;
                        if(tokenCallback!=null){
                            tokenCallback.onFailed(err);
                        }
                        Log.i("ssssss", "null--refreshWXToken");
                        tokenCallback = null;
                    }
                });
                break;
        }
    }

    /**
     * 从微信客户端请求授权，唤起微信客户端进行操作
     */
    private void requestAuth(NetCallback<WXTokenInfo, String> callback) {
        // The callback waits here until WeChat's reply reaches handleResponse.
        tokenCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "qd_fun_token";
        getInstance().getWxApi().sendReq(req);
    }

    /**
     * Clears only the token. A pending tokenCallback is left in place.
     */
    public void clearToken() {
        tokenInfo = null;
        ConfigCache.getInstance().removeObject(WXTokenInfo.class);
    }

    //上次授权的信息从本地中获取
    //0:没有有效的授权；1：授权有效；2：token过期，需要刷新
    public int getTokenState() {
        // Loads the token lazily from ConfigCache on the first call.
        if (tokenInfo == null) {
            tokenInfo = ConfigCache.getInstance().getObject(WXTokenInfo.class);
        }
        if (tokenInfo != null) {
            // Both values are in seconds, and expiry is checked first. Example: updated 7200 s ago
            // with expiresIn 7200 gives 2, even if the refresh token is older than 25 days.
            long interval = (System.currentTimeMillis() - tokenInfo.updateTime) / 1000;
            if (interval >= tokenInfo.expiresIn) return 2;
            // Whole days, by integer division, so 25.9 days counts as 25 and is not over 25.
            // Authorization is forced from the 26th full day on.
            long tokenInterval = (System.currentTimeMillis() - tokenInfo.refreshTokenTime) / 1000L / 3600L / 24L;
            if (tokenInterval > 25 || !versionName.equals(tokenInfo.versionName)) {
                return 0;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 获取微信组件
     */
    public IWXAPI getWxApi() {
        // Created once. If creation throws, the error is reported, null is returned, and the next
        // call tries again.
        if (wxApi == null) {
            try {
                wxApi = WXAPIFactory.createWXAPI(QDApplication.getContext(), "YOUR_WX_APP_ID", false);
                wxApi.registerApp("YOUR_WX_APP_ID");
            } catch (Exception e) {
                ErrorReporter.report("getWXAPI-" + e.getMessage());
            }
        }
        return wxApi;
    }

    /**
     * 微信支付
     */
    public void payWithWechat(String orderInfo) throws JSONException {
        // getString throws JSONException on any missing key, so nothing is sent unless all seven
        // fields are present.
        JSONObject info = new JSONObject(orderInfo);
        PayReq request = new PayReq();
        request.appId = info.getString("appid");
        request.partnerId = info.getString("partnerid");
        request.prepayId = info.getString("prepayid");
        request.packageValue = info.getString("package");
        request.nonceStr = info.getString("noncestr");
        request.timeStamp = info.getString("timestamp");
        request.sign = info.getString("sign");
        getWxApi().sendReq(request);
    }

    /**
     * 获取新浪微博组件
     */
    public IWeiboShareAPI getWeiboApi() {
        // Created and registered only on the first call.
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(QDApplication.getContext(), "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }
        return weiboApi;
    }

    /**
     * 获取腾讯组件
     */
    public Tencent getTencentApi() {
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", QDApplication.getContext());
        }
        return tencentApi;
    }

}
