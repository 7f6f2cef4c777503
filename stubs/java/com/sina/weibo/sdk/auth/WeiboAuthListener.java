// Stand-in for the Sina Weibo SDK's WeiboAuthListener: not served by any registry here. Part of the
// sign-in API for the app's WeiboService: onComplete gets a Bundle with "uid", "access_token" and
// "expires_in" (all Strings).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
