// Stand-in for the WeChat OpenSDK's WXWebpageObject (the WeChat app is not here): a shared link.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
