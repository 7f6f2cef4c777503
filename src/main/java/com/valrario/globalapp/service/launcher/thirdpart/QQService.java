/*
 * Wraps the Tencent QQ SDK for two jobs: signing in with QQ and sharing to QZone or QQ. authorise
 * opens the SDK login, reads openid and access_token from its JSON reply, stores them on the
 * shared Tencent instance, then forwards a third-party login request to LoginService with the
 * caller's callback. The QZone share methods build a Bundle of SDK keys and hand it to
 * doShareToQzone, while doShareAppByqq builds its own; both run the SDK call on a fresh thread
 * with its own Looper. mShareType is shared state: shareWebpageToQZone overwrites it and nothing
 * resets it, so later image shares use the new type.
 */
package com.valrario.globalapp.service.launcher.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.BaseService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.launcher.login.LoginService;
import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

public class QQService extends BaseService {

    private static final String TAG      = QQService.class.getSimpleName();

    /**
     * Single SDK entry point for login and sharing; the token set in authorise lives here, and
     * doShareAppByqq reads it through getQQToken.
     */
    private Tencent              mTencent;
    /**
     * Default title, summary and target link, loaded from string resources in the constructor;
     * shareImgToQZone always uses mTitle and mTargetUrl, and uses mSummary only when its summary
     * argument is null or empty.
     */
    private String               mTitle, mSummary, mTargetUrl;

    private LoginService         mLoginService;
    /**
     * Kept from the latest authorise call and passed to LoginService only after a valid login
     * reply.
     */
    private UICallbackListener<Data<LoginResp>> mCallBack;

    /**
     * Value written under the QZone type key; it starts as the QQ default type constant and
     * becomes image-text after the first shareWebpageToQZone call.
     */
    private int                  mShareType    = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;

    // 分享额外选项
    private int                  mExtarFlag    = 0x00;

    /**
     * Builds the SDK instance from the app id and context, and looks up LoginService once here;
     * authorise later uses that reference without checking it.
     */
    public QQService(Context context) {
        super(context);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        mLoginService = ServiceManager.getInstance().getService(LoginService.class);

        mTitle = context.getResources().getString(R.string.qzone_share_title);
        mSummary = context.getResources().getString(R.string.qzone_share_summary);
        mTargetUrl = context.getResources().getString(R.string.qzone_share_targeturl);
    }

    /**
     * Starts QQ login with scope "all". Only an onComplete with a non-null reply holding a
     * non-empty openid and access_token leads to LoginService.thirdLogin; errors are only logged,
     * cancel does nothing, and in neither case is callBack invoked.
     */
    public void authorise(Activity activity, UICallbackListener<Data<LoginResp>> callBack) {

        mCallBack = callBack;

        mTencent.login(activity, "all", new IUiListener() {
            @Override
            public void onError(UiError error) {
                Log.e(TAG, error.errorMessage);
            }

            @Override
            public void onComplete(Object response) {
                // A null reply counts as failed authorisation and only shows a toast.
                if (response == null) {
                    Toast.makeText(mContext,
                                   mContext.getResources().getString(R.string.auth_failed),
                                   Toast.LENGTH_SHORT).show();
                } else {
                    // The reply object's toString() is parsed as JSON into a flat string map; a
                    // key the reply lacks reads back as null.
                    HashMap<String, String> values = JsonUtil.fromJson(response.toString(),
                                                        new TypeToken<HashMap<String, String>>() {
                                                        });
                    String openid = values.get("openid");
                    String accessToken = values.get("access_token");
                    // String.valueOf turns a missing expires_in into the text "null", which is not
                    // empty, so the check below in practice turns on openid and access_token.
                    String expires_in = String.valueOf(values.get("expires_in"));

                    if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(accessToken)
                        && !TextUtils.isEmpty(expires_in)) {

                        // Stores the token and openid on the shared instance before the server
                        // login, so later SDK calls such as getQQToken in doShareAppByqq carry
                        // this session.
                        mTencent.setAccessToken(values.get("access_token"),String.valueOf(values.get("expires_in")));
                        mTencent.setOpenId(values.get("openid"));

                        // 发起QQ登录
                        ThirdLoginRequest thirdpartLoginReq = new ThirdLoginRequest();
                        thirdpartLoginReq.setThirdId(openid);
                        thirdpartLoginReq.setAccessToken(accessToken);
                        thirdpartLoginReq.setAccountType(HttpConstant.ThirdLogin.ThirdLoginType.QQ_TYPE.getType());

                        // Reads the field at reply time, so if authorise was called again
                        // meanwhile, the newer callback receives this result.
                        mLoginService.thirdLogin(thirdpartLoginReq, mCallBack);
                    } else {
                        Toast.makeText(mContext,
                                       mContext.getResources().getString(R.string.auth_failed),
                                       Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Recreates the SDK instance from mContext when the field is null; shareImgToQZone calls it
     * before building its share.
     */
    private void checkTencentIsNull() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        }
    }

    /**
     * 分享, 分享格式为图片
     * 
     * @param activity
     * @param imageUrl
     *            图片地址
     * @param summary
     *            描述
     */
    public void shareImgToQZone(Activity activity, String imageUrl, String summary) {

        checkTencentIsNull();

        // A null imageUrl falls back to a fixed sample image link; an empty string is kept as it
        // is.
        if (imageUrl == null) {
            imageUrl = "http://img.sampleco.example/upload/20141029163205369.jpg";
        }

        // The SDK key takes an ArrayList, so the single URL is wrapped in a one-element list.
        final ArrayList<String> qzoneShareImgUrlsList = new ArrayList<String>();
        qzoneShareImgUrlsList.add(imageUrl);

        final Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, mShareType);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,
                         TextUtils.isEmpty(summary) ? mSummary : summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mTargetUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, qzoneShareImgUrlsList);

        doShareToQzone(params, activity);
    }

    /**
     * * 分享, 分享网页
     * 
     * @param activity
     * @param webpageUrl
     *            网页地址
     * @param title
     *            标题
     * @param summary
     *            摘要
     * @param targetUrl
     *            跳转地址
     * @param imageUrl
     *            图片地址
     */
    public void shareWebpageToQZone(Activity activity, String webpageUrl, String title,
                                    String summary, String targetUrl, String imageUrl) {

        mShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;

        // Any null among webpageUrl, title, targetUrl and imageUrl shows a share-failed toast and
        // sends nothing; summary may be null, and webpageUrl is only checked, never put into the
        // Bundle.
        if (webpageUrl == null || title == null || targetUrl == null || imageUrl == null) {
            Toast.makeText(activity,
                           activity.getResources().getString(R.string.share_failed),
                           Toast.LENGTH_SHORT).show();
            return;
        } else if (imageUrl.startsWith("file:///")) {
            imageUrl = imageUrl.substring(7);
        }

        final ArrayList<String> qzoneShareImgUrlsList = new ArrayList<String>();
        // An empty imageUrl leaves the list empty, so the share goes out with no picture.
        if (imageUrl != null && !"".equals(imageUrl)) {
            qzoneShareImgUrlsList.add(imageUrl);
        }

        final Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, mShareType);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, qzoneShareImgUrlsList);

        doShareToQzone(params, activity);
    }

    /**
     * Shares on a new thread that prepares its own Looper, because Toast and the SDK listener need
     * one off the main thread. loop() keeps the thread alive to deliver the callbacks, and the
     * first callback ends it.
     */
    private void doShareToQzone(final Bundle params, final Activity activity) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                mTencent.shareToQzone(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        looper.quitSafely();
                    }

                    @Override
                    public void onError(UiError e) {
                        Toast.makeText(activity, "onError: " + e.errorMessage + "e", Toast.LENGTH_SHORT)
                             .show();
                        looper.quitSafely();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(activity, "onComplete: " + response.toString(), Toast.LENGTH_SHORT)
                             .show();
                        looper.quitSafely();
                    }
                });
                // Blocks until a callback calls quitSafely; if the SDK never calls back, this
                // thread never ends.
                Looper.loop();
            }
        }).start();

    }

    /**
     * QQ分享APP
     * 
     * @param apkUrl
     *            APP地址
     */
    public void doShareAppByqq(final Activity activity, String apkUrl) {

        // Built from the token stored on mTencent, which authorise fills in after a successful
        // login.
        final QQShare qqShare = new QQShare(activity, mTencent.getQQToken());

        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE,
                         activity.getResources().getString(R.string.copy_title));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
                         "http://www.sampleco.example/app");
        // apkUrl is substituted into the copy_summary format string; if that string has no
        // placeholder, String.format simply leaves the URL out.
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, String.format(activity.getResources()
                                                                            .getString(R.string.copy_summary),
                                                                    apkUrl));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                         "http://test.api.sampleco.example/m/record/2014/11/13/5697323603Zp.jpg");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
                         activity.getResources().getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        // The same flag bits go to the SDK and select the toast below.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        // The auto-open test comes first, so when both bits are set only the open-dialog toast
        // appears; with neither bit set, as with the initial 0x00, no toast shows.
        if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN) != 0) {
            Toast.makeText(activity,
                           activity.getResources().getString(R.string.open_shareto_qzone_dialog),
                           Toast.LENGTH_SHORT).show();
        } else if ((mExtarFlag & QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE) != 0) {
            Toast.makeText(activity,
                           activity.getResources().getString(R.string.noopen_shareto_qzone_dialog),
                           Toast.LENGTH_SHORT).show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // Same own-Looper thread pattern as doShareToQzone, and the thread ends only once
                // a callback quits the Looper; here cancel and error only print to standard
                // output, and only completion shows a toast.
                qqShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        System.out.println("onCancel: ");
                        looper.quitSafely();
                    }

                    @Override
                    public void onError(UiError e) {
                        System.out.println("onError: " + e.errorMessage + " e");
                        looper.quitSafely();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(activity, "onComplete: " + response.toString(), Toast.LENGTH_SHORT)
                             .show();
                        looper.quitSafely();
                    }
                });
                Looper.loop();
            }
        }).start();

    }

}
