// Stand-in for the Sina Weibo share SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share): creates the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
