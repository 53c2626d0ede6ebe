// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk): an image shared by its file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
