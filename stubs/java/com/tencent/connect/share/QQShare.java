// Stand-in for the QQ open SDK's QQShare: not served by any registry here; written from the calls
// in QQService.doShareAppByqq. No QQ app is reached: shareToQQ records the Bundle it was given in
// QQShare.shares and reports onComplete to the listener on the calling thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQShare {

    public static final String SHARE_TO_QQ_TITLE                 = "title";
    public static final String SHARE_TO_QQ_TARGET_URL            = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY               = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL             = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME              = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE              = "req_type";
    public static final String SHARE_TO_QQ_EXT_INT               = "cflag";

    public static final int    SHARE_TO_QQ_TYPE_DEFAULT          = 1;

    /** Bit flags for SHARE_TO_QQ_EXT_INT. */
    public static final int    SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN  = 0x01;
    public static final int    SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE  = 0x02;

    /** Every Bundle handed to shareToQQ, oldest first (tests read and clear it). */
    public static final List<Bundle> shares = new CopyOnWriteArrayList<Bundle>();

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(new Bundle(params));
        if (listener != null) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onComplete(response);
        }
    }
}
