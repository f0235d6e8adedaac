// Stand-in for the WeChat OpenSDK's WXMediaMessage (the WeChat app is not here): the message that is shared.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What the message carries: a web page or an image. */
    public interface IMediaObject {
    }
}
