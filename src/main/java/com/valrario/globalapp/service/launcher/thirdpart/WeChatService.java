/*
 * Connects the app to WeChat: it registers the app with the SDK, starts WeChat login
 * authorisation, posts a login request to the server through excute, and sends text, image or web
 * page messages to a chat or the timeline. shareWebpage, shareText and shareImg(String) store
 * their arguments in fields and start DownImageAsynTask, which fetches a thumbnail off the main
 * thread only for web pages, then dispatches on mShareType to the matching sender on the main
 * thread. Senders build a SendMessageToWX.Req, send it and, when they send, call finished(). Since
 * arguments live in shared fields, one share should be dispatched before the next starts.
 */
package com.valrario.globalapp.service.launcher.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.BitmapUtil;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.login.WeChatLoginRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.launcher.login.WeChatResp;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;

public class WeChatService extends HttpCommonService implements IWXAPIEventHandler {

    private static final String TAG                       = WeChatService.class.getSimpleName();

    public static int           shareRespCode             = Integer.MIN_VALUE;

    private static final int    THUMB_SIZE                = 130;
    /**
     * Lowest getWXAppSupportAPI() value that isSupportShared accepts; below it a toast shows and
     * the check returns false.
     */
    private static final int    TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI              mApi;
    /**
     * true sends to a chat session (WXSceneSession), false to the timeline; start() also reports
     * it as code 2 or 1.
     */
    private boolean             mIsShareToFriends;
    /**
     * Chooses the sender in onPostExecute; each share entry point sets it before starting the
     * task, so the task acts on the value current when it posts.
     */
    private ShareType           mShareType                = ShareType.WEBPAGE;
    private String              mDescription;
    private String              mTitle;
    private Bitmap              mShareBitmap;
    /**
     * Thumbnail loaded by the task for web page shares; shareWebPageToWx releases it after
     * encoding its scaled copy.
     */
    private Bitmap              mThumb;
    private String              mWebpageUrl;
    private String              mText;
    private String              mPicUrl;
    private Activity            mActivity;
    /**
     * 分享监听
     */
    private IShareListener      mListener;

    public WeChatService(Context context) {

        super(context);
        // The false argument turns off the SDK's signature check.
        mApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        mApi.registerApp("YOUR_WECHAT_APP_ID");// 注册App

    }


    /**
     * 检测微信状态，发起微信登录请求
     */
    public void sendAuthRep() {

        // Without WeChat installed only a toast appears; otherwise the auth request is handed to
        // WeChat, and this method does not read its reply.
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(mContext,
                           mContext.getResources().getString(R.string.check_wxapp_install),
                           Toast.LENGTH_SHORT).show();
        } else {

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat echoes state back with its reply, so the answer can be matched to this
            // request.
            req.state = "sampleco_sign";
            mApi.sendReq(req);
        }

    }

    /**
     * Posts the login request through the inherited excute; the HTTP-level hooks here do nothing,
     * and callBack is handed to excute next to them.
     */
    public void auth(WeChatLoginRequest request, UICallbackListener<Data<WeChatResp>> callBack) {
        excute(request, new TypeToken<Data<WeChatResp>>() {
        }, new HttpCallbackListener<Data<WeChatResp>>() {
            @Override
            public void onSuccess(Data<WeChatResp> response) {

            }

            @Override
            public void onError(ErrorCode errorCodeResp) {

            }
        }, callBack);
    }

    public void shareWebpage(String webpageUrl, String title, String description, String thumbUrl,
                             boolean isShareToFriends) {

        mShareType = ShareType.WEBPAGE;
        mWebpageUrl = webpageUrl;
        mTitle = title;
        mDescription = description;
        mIsShareToFriends = isShareToFriends;
        // Only this entry point passes an argument; the task reads params[0] only for WEBPAGE, so
        // the argument-less calls below never index an empty array.
        new DownImageAsynTask().execute(thumbUrl);

    }

    public void shareText(String text, boolean isShareToFriends) {

        mShareType = ShareType.TEXT;
        mIsShareToFriends = isShareToFriends;
        mText = text;
        new DownImageAsynTask().execute();

    }

    /**
     * Shares nothing and only reports support to the listener: onFinished(0) when the installed
     * WeChat is too old, onStart otherwise.
     */
    public void checkSupport() {

        if (!isSupportShared()) {
            finished();
        } else {
            start();
        }

    }

    public void shareImg(String picUrl, boolean isShareToFriends) {

        mShareType = ShareType.IMG;
        mIsShareToFriends = isShareToFriends;
        // picUrl is read later as a local file path by shareImageToWx, not downloaded.
        mPicUrl = picUrl;
        new DownImageAsynTask().execute();

    }

    /**
     * Sends at once on the caller's thread and recycles bmp, so the caller must not use that
     * bitmap afterwards.
     */
    public void shareImg(Bitmap bmp, boolean isShareToFriends) {

        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // The 180x180 copy becomes the preview bytes, while the full bitmap travels in the image
        // object.
        Bitmap thumb = BitmapUtil.scaleBitmap(bmp, 180, 180);
        message.thumbData = Util.bmpToByteArray(thumb, true);
        thumb.recycle();
        bmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = isShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                    : SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);

        finished();

    }

    /**
     * Like shareImg(String) but sends at once, without the task and without checking first that
     * the file exists.
     */
    public void shareImgToWX(String picPath, boolean isShareToFriends) {

        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(picPath);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // Decoded with a 180x180 target from the same file; the full image itself is passed by
        // path.
        Bitmap thumb = BitmapUtil.decodeBitmap(picPath, 180, 180);
        message.thumbData = Util.bmpToByteArray(thumb, true);
        thumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = isShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                    : SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);

        finished();

    }

    /**
     * 分享功能是否支持
     */
    private boolean isSupportShared() {

        boolean result = true;
        if (mApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
            Toast.makeText(mContext,
                           mContext.getResources().getString(R.string.not_support_share),
                           Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;

    }

    /**
     * 下载缩略图后执行分享
     */
    private class DownImageAsynTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // 0 means proceed and -1 means the thumbnail load threw an IOException; types other
            // than WEBPAGE download nothing and always return 0.
            Integer result = 0;

            if (mShareType == ShareType.WEBPAGE) {
                try {
                    if (!TextUtils.isEmpty(params[0])) {
                        // The drawable loaded from the URL is cast to BitmapDrawable, so the
                        // loader has to return one for this line to succeed.
                        mThumb = ((BitmapDrawable) BitmapUtil.loadDrawable(params[0])).getBitmap();
                    } else {
                        // A copy of its own: the resource's shared bitmap must survive the recycle below.
                        mThumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_share_default);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(Integer result) {

            Log.e("BikeShareFragment", "share process , share onPostExecute");
            // On -1 only a log line is written: nothing is sent and the listener gets no
            // onFinished.
            if (result == 0) {
                switch (mShareType) {
                case TEXT:
                    shareTextToWx();
                    break;
                case IMG:
                    shareImageToWx();
                    break;
                // APITEXT and APIIMG have no case of their own and fall through default to the web
                // page sender.
                case WEBPAGE:
                default:
                    shareWebPageToWx();
                    break;
                }
            } else {
                Log.e(TAG, "分享出现异常");
            }
        }
    }

    private void shareWebPageToWx() {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = mWebpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = mTitle;
        message.description = mDescription;
        // An 80x80 scaled copy of mThumb, or the share_icon resource bitmap when no thumbnail was
        // loaded; only this copy is encoded, which is why mThumb is released right after.
        Bitmap thumb = mThumb != null ? Bitmap.createScaledBitmap(mThumb, 80, 80, true)
                                     : ((BitmapDrawable) mContext.getResources()
                                                                 .getDrawable(R.drawable.share_icon)).getBitmap();
        message.thumbData = BitmapUtil.bitmapToByteArray(thumb, false);
        mThumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                     : SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);

        finished();

    }

    private void shareImageToWx() {

        // Releases a thumbnail left over from an earlier web page share before the image path is
        // used.
        if (null != mThumb) {
            mThumb.recycle();
        }
        File file = new File(mPicUrl);
        // A missing file shows a toast and returns without calling finished(), so the listener is
        // not told the share ended.
        if (!file.exists()) {
            Toast.makeText(mContext, "未检测到文件，分享图片失败。", Toast.LENGTH_LONG).show();
        } else {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(mPicUrl);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = imageObject;
            Bitmap thumb = BitmapUtil.decodeBitmap(mPicUrl, 180, 180);
            message.thumbData = Util.bmpToByteArray(thumb, true);
            thumb.recycle();
            message.title = mContext.getString(R.string.copy_share_title);
            message.description = mContext.getString(R.string.copy_text);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = message;
            req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                         : SendMessageToWX.Req.WXSceneTimeline;
            mApi.sendReq(req);

            finished();
        }

    }

    /**
     * Sends mShareBitmap and then recycles it, so the field must hold a fresh bitmap before each
     * call.
     */
    private void shareBitmapToWx() {

        WXImageObject imageObject = new WXImageObject(mShareBitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        Bitmap thumb = BitmapUtil.scaleBitmap(mShareBitmap, 180, 180);
        message.thumbData = Util.bmpToByteArray(thumb, true);
        mShareBitmap.recycle();
        message.title = mContext.getString(R.string.copy_share_title);
        message.description = mContext.getString(R.string.copy_text);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                     : SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);
        finished();

    }

    private void shareTextToWx() {

        WXTextObject textObject = new WXTextObject();
        textObject.text = mText;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.title = mContext.getString(R.string.copy_share_title);
        // The description is the shared text followed directly by the copy_text string, with no
        // separator.
        message.description = mText + mContext.getString(R.string.copy_text);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = message;
        req.scene = mIsShareToFriends ? SendMessageToWX.Req.WXSceneSession
                                     : SendMessageToWX.Req.WXSceneTimeline;
        mApi.sendReq(req);

        finished();

    }

    /**
     * Builds the transaction id from the type plus the current time in milliseconds, e.g. "text"
     * at 1234 ms gives "text1234"; two requests of one type in the same millisecond get the same
     * id, and a null type yields only the number.
     */
    private String buildTransaction(String type) {

        return (type == null) ? String.valueOf(System.currentTimeMillis())
                             : (type + System.currentTimeMillis());

    }

    public void setListener(IShareListener listener) {

        mListener = listener;

    }

    // 设置朋友分享
    public void setShareTypeToFriend() {

        mIsShareToFriends = true;

    }

    // 设置朋友圈分享
    public void setShareTypeTimeLine() {

        mIsShareToFriends = false;

    }

    /**
     * Reports 2 for a chat share and 1 for a timeline share, based on mIsShareToFriends at call
     * time.
     */
    private void start() {

        if (mListener != null) {
            mListener.onStart(mIsShareToFriends ? 2 : 1);
        }

    }

    /**
     * Always reports 0; senders call it right after sendReq, before WeChat replies, and
     * checkSupport calls it when sharing is unsupported.
     */
    private void finished() {

        if (mListener != null)
            mListener.onFinished(0);

    }

    /**
     * Handler hook for requests coming from WeChat; it only logs.
     */
    @Override
    public void onReq(BaseReq req) {

        Log.e(TAG, "Wechat-onReq");

    }

    /**
     * Only logs the response; no WeChat login or share result reaches mListener from here.
     */
    @Override
    public void onResp(BaseResp resp) {

        Log.e(TAG, "Wechat-onResp");

    }

}
