// Stand-in for the WeChat OpenSDK's BaseReq (the WeChat app is not here): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
