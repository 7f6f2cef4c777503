// Stand-in for the WeChat SDK's WXMediaMessage: not served by any registry here; the fields and
// constructors WeChatService uses.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries: WXTextObject, WXImageObject or WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[]       thumbData;
    public String       title;
    public String       description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
