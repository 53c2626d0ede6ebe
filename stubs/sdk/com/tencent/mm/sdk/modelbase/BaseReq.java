// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk): a request handed to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
