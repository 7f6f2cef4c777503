// Stand-in for the QQ open SDK's QzoneShare: not served by any registry here; only the Bundle keys
// and type value QQService uses. Tencent.shareToQzone records each share in QzoneShare.shares.
package com.tencent.connect.share;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE        = "req_type";
    public static final String SHARE_TO_QQ_TITLE              = "title";
    public static final String SHARE_TO_QQ_SUMMARY            = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL         = "targetUrl";
    /** Holds a String ArrayList (putStringArrayList). */
    public static final String SHARE_TO_QQ_IMAGE_URL          = "imageUrl";

    public static final int    SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 2;

    /** Every Bundle handed to Tencent.shareToQzone, oldest first (tests read and clear it). */
    public static final List<Bundle> shares = new CopyOnWriteArrayList<Bundle>();

    private QzoneShare() {
    }
}
