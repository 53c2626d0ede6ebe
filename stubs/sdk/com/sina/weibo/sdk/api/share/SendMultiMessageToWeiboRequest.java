// Stand-in for the Sina Weibo share SDK's SendMultiMessageToWeiboRequest: one share sent to Weibo.
package com.sina.weibo.sdk.api.share;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
