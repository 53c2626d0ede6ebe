/*
 * Builds one share request per target from a title, a description and either a web URL or a local
 * image path. WeChat and Moments get a WXMediaMessage request, QQ and QZone a Bundle passed to the
 * Tencent API, and Weibo a multi-message request. The SDK clients come from ThirdPartyAuthManager.
 * Only a completed QQ or QZone share is reported back, by posting 1 to the hub's shareNotifier.
 */
package com.lorvelix.engine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.ThirdPartyAuthManager;
import com.lorvelix.util.Logger;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Shares a web page or a local image to WeChat (chat or Moments), QQ, QZone or Weibo. Results come
 * back through WXEntryActivity (WeChat), WBShareActivity (Weibo) and the QQ listener.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * making one.
     */
    private static ShareManager instance;

    public enum SharePlatform {
        WX, PYQ, QQ, QZONE, WB, LOCAL
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** A web page with its picture's address. */
    public void share(Activity activity, SharePlatform platform, String url, String imageUrl, String title, String desc) {
        // Delegates to shareWeb; imageUrl becomes the imagePath parameter, which is sent as an
        // address rather than a file.
        shareWeb(activity, platform, url, imageUrl, title, desc);
    }

    /** A local image file. */
    public void share(Activity activity, SharePlatform platform, String imagePath, String title, String desc) {
        shareImage(activity, platform, imagePath, title, desc);
    }

    /**
     * The path goes both into the WeChat image object and into send's imagePath, which QQ and
     * Weibo read; url is null, which marks a local image.
     */
    public void shareImage(Activity activity, SharePlatform platform, String imagePath, String title, String desc) {
        WXImageObject image = new WXImageObject();
        image.imagePath = imagePath;
        send(activity, platform, image, null, imagePath, title, desc);
    }

    public void shareWeb(Activity activity, SharePlatform platform, String url, String imagePath, String title, String desc) {
        send(activity, platform, new WXWebpageObject(url), url, imagePath, title, desc);
    }

    /**
     * A null url means a local image. Platforms with no case here, such as LOCAL, send nothing.
     */
    private void send(Activity activity, SharePlatform platform, WXMediaMessage.IMediaObject wxObject, String url,
                      String imagePath, String title, String desc) {
        switch (platform) {
            case WX:
            case PYQ:
                WXMediaMessage message = new WXMediaMessage(wxObject);
                message.title = title;
                message.description = desc;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The time in milliseconds keeps each WeChat transaction id distinct from the one
                // before.
                req.transaction = "share" + System.currentTimeMillis();
                req.message = message;
                // WX posts to a chat and PYQ to Moments; only these two platforms reach this line.
                req.scene = platform == SharePlatform.WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                ThirdPartyAuthManager.getInstance().getWxApi().sendReq(req);
                break;
            case QQ:
            case QZONE:
                Bundle params = new Bundle();
                params.putString("title", title);
                params.putString("summary", desc);
                params.putString("targetUrl", url);
                // A null url means shareImage, so the path is a local file; for shareWeb it is the
                // picture's address.
                params.putString(url == null ? "imageLocalUrl" : "imageUrl", imagePath);
                if (platform == SharePlatform.QQ) {
                    ThirdPartyAuthManager.getInstance().getTencentApi().shareToQQ(activity, params, qqListener);
                } else {
                    ThirdPartyAuthManager.getInstance().getTencentApi().shareToQzone(activity, params, qqListener);
                }
                break;
            case WB:
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                // With title "A", desc "B" and url "u", the text is "A B u"; without a url it is
                // "A B".
                weiboMessage.text = TextUtils.isEmpty(url) ? title + " " + desc : title + " " + desc + " " + url;
                weiboMessage.imagePath = imagePath;
                SendMultiMessageToWeiboRequest weiboReq = new SendMultiMessageToWeiboRequest();
                weiboReq.transaction = String.valueOf(System.currentTimeMillis());
                weiboReq.multiMessage = weiboMessage;
                ThirdPartyAuthManager.getInstance().getWeiboApi().sendRequest(weiboReq);
                break;
        }
    }

    /**
     * Used for both QQ and QZone shares; only onComplete tells the app, while errors and cancels
     * are just logged.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Logger.debug(TAG, "qq share done");
            AppContainer.getInstance().shareNotifier.post(1);
        }

        @Override
        public void onError(UiError error) {
            Logger.debug(TAG, "qq share failed: " + error.errorMessage);
        }

        @Override
        public void onCancel() {
            Logger.debug(TAG, "qq share cancelled");
        }
    };
}
