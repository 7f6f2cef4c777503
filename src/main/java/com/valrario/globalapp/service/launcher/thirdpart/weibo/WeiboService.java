/*
 * Runs a Weibo sign-in in two steps. The SDK's SsoHandler authorizes in the given Activity. On
 * success, the uid and access token go in a ThirdLoginRequest to LoginService.thirdLogin, which
 * answers the caller's listener. Authorization failures only show a toast, and the listener hears
 * nothing from them.
 */
package com.valrario.globalapp.service.launcher.thirdpart.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.valrario.globalapp.R;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.BaseService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.launcher.login.LoginService;
import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;

/**
 * Signs in with Weibo: the Weibo SDK authorizes the user, then the backend third-party login gets
 * the Weibo uid and token (account type WB_TYPE) and answers the caller's listener.
 */
public class WeiboService extends BaseService {

    private static final String TAG = WeiboService.class.getSimpleName();

    /**
     * Key, redirect URL and scope identify the app to Weibo and go into the AuthInfo built for
     * each login.
     */
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    /**
     * Looked up once from ServiceManager when this service is built.
     */
    private LoginService mLoginService;

    public WeiboService(Context context) {
        super(context);
        mLoginService = ServiceManager.getInstance().getService(LoginService.class);
    }

    /**
     * An authorization without uid or token shows a toast, an SDK error is logged and toasted, a
     * cancel does nothing.
     */
    public void login(Activity activity, final UICallbackListener<Data<LoginResp>> callBack) {
        // A new SsoHandler is made for each call, bound to the calling Activity.
        SsoHandler ssoHandler = new SsoHandler(activity, new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE));
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                // A null bundle gives a null uid and token, which ends in authFailed.
                String uid = values == null ? null : values.getString("uid");
                String accessToken = values == null ? null : values.getString("access_token");
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken)) {
                    ThirdLoginRequest request = new ThirdLoginRequest();
                    request.setThirdId(uid);
                    request.setAccessToken(accessToken);
                    // WB_TYPE marks the account as a Weibo one in the third-party login request.
                    request.setAccountType(HttpConstant.ThirdLogin.ThirdLoginType.WB_TYPE.getType());
                    mLoginService.thirdLogin(request, callBack);
                } else {
                    authFailed();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // String.valueOf turns a null message into the text "null" for the log.
                Log.e(TAG, String.valueOf(e.getMessage()));
                authFailed();
            }

            // A cancel shows nothing and leaves the listener uncalled.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Uses the context given to the constructor, not the Activity passed to login.
     */
    private void authFailed() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
    }
}
