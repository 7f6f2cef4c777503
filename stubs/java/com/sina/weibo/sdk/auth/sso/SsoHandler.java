// Stand-in for the Sina Weibo SDK's SsoHandler: not served by any registry here. Part of the
// sign-in API for the app's WeiboService. No Weibo app or server is reached: authorize answers at
// once, on the calling thread, with onComplete(Bundle{uid, access_token, expires_in}). By default
// uid is derived from the app key and SsoHandler.user, access_token from uid and the count of
// authorize calls. A test may set SsoHandler.nextAuth (a Bundle, used once), nextError (used once,
// answers onWeiboException) or nextCancel (used once, answers onCancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /** The signed-in Weibo user the default answer stands for. */
    public static volatile String         user       = "weibo-user";
    /** Seconds reported as expires_in by the default answer. */
    public static volatile long           expiresIn  = 157679999L;
    public static volatile Bundle         nextAuth;
    public static volatile WeiboException nextError;
    public static volatile boolean        nextCancel;
    /** authorize calls so far. */
    public static volatile int            authorizeCount;

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        int n;
        synchronized (SsoHandler.class) {
            n = ++authorizeCount;
        }
        Bundle answer = nextAuth;
        nextAuth = null;
        WeiboException error = nextError;
        nextError = null;
        boolean cancel = nextCancel;
        nextCancel = false;
        if (error != null) {
            listener.onWeiboException(error);
        } else if (cancel) {
            listener.onCancel();
        } else {
            if (answer == null) {
                String key = authInfo != null ? authInfo.getAppKey() : "";
                String uid = String.valueOf(Math.abs((long) (key + ":" + user).hashCode()) % 9000000000L + 1000000000L);
                answer = new Bundle();
                answer.putString("uid", uid);
                answer.putString("access_token", "wb" + Integer.toHexString((uid + ":" + n).hashCode()) + "-" + n);
                answer.putString("expires_in", String.valueOf(expiresIn));
            }
            listener.onComplete(answer);
        }
    }
}
