// Stand-in for the WeChat SDK's WXImageObject: not served by any registry here. The Bitmap
// constructor keeps PNG bytes of the image at once (WeChatService recycles the bitmap before the
// request is sent); setImagePath keeps the path.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
    public String imagePath;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        imageData = Util.bmpToByteArray(bitmap, false);
    }

    public void setImagePath(String path) {
        imagePath = path;
    }
}
