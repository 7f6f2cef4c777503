// Stand-in for the QQ open SDK's Tencent class: not served by any registry here; written from the
// calls in QQService. No QQ app or server is reached:
//  - login(...) answers at once, on the calling thread, through listener.onComplete with a
//    JSONObject {openid, access_token, expires_in}. By default openid is derived from the app id
//    and Tencent.user, access_token from openid and the login count. A test may set
//    Tencent.nextLogin (a JSONObject, used once, may be any content) or Tencent.nextLoginError
//    (used once, answers onError instead).
//  - shareToQzone(...) records a copy of the Bundle in QzoneShare.shares and answers onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tencent {

    /** The signed-in QQ user the default login answer stands for. */
    public static volatile String      user           = "qq-user";
    /** Seconds reported as expires_in by the default login answer. */
    public static volatile long        expiresIn      = 7776000L;
    /** If set, the next login answers onComplete with this object (then it is cleared). */
    public static volatile JSONObject  nextLogin;
    /** If set, the next login answers onError with this (then it is cleared). */
    public static volatile UiError     nextLoginError;
    /** Logins started so far, all instances. */
    public static volatile int         loginCount;
    /** The instance createInstance made last. */
    public static volatile Tencent     lastCreated;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        Tencent tencent = new Tencent(appId);
        lastCreated = tencent;
        return tencent;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        int n;
        synchronized (Tencent.class) {
            n = ++loginCount;
        }
        UiError error = nextLoginError;
        nextLoginError = null;
        JSONObject answer = nextLogin;
        nextLogin = null;
        if (error != null) {
            listener.onError(error);
            return 0;
        }
        if (answer == null) {
            String openid = md5Hex(token.getAppId() + ":" + user);
            try {
                answer = new JSONObject();
                answer.put("ret", 0);
                answer.put("openid", openid);
                answer.put("access_token", md5Hex(openid + ":" + n));
                answer.put("expires_in", expiresIn);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        listener.onComplete(answer);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        QzoneShare.shares.add(new Bundle(params));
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

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
