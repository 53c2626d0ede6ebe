// Stand-in for the Sina Weibo share SDK's WeiboMultiMessage: the text and picture of a share.
package com.sina.weibo.sdk.api.share;

public class WeiboMultiMessage {
    public String text;
    public String imagePath;
}
