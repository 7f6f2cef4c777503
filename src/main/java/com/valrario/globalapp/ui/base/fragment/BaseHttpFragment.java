/*
 * Fragment base for screens that make HTTP requests. onAttach looks up the shared common and cache
 * HTTP services and creates the user preference and IMEI stores. It also provides one loading
 * dialog used by two styles, maps ErrorCode values to toasts or a re-login screen, and offers
 * network and photo-URL helpers. onDetach dismisses the dialog and cancels this fragment's
 * requests, so replies do not arrive at a detached fragment.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.util.ProgressAnimations;
import com.valrario.globalapp.component.view.LodingDialog;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.persistence.sharedpref.user.UserIMEIDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCacheService;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.main.RemoteLoginActivity;

public abstract class BaseHttpFragment extends BaseFragment {

    protected HttpCommonService mCommonService;
    protected HttpCacheService mCacheService;

    /**
     * Reusable Gson type token for parsing responses whose data is SimpleData.
     */
    protected TypeToken<SimpleData> mSimpleTypeToken = new TypeToken<SimpleData>() {
    };

    public UserLogInfoPref mSharePre;
    public UserIMEIDao mImeiDao;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The services come from the ServiceManager registry, so every fragment shares the same
        // instances.
        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
        mCacheService = ServiceManager.getInstance().getService(HttpCacheService.class);

        mSharePre = new UserLogInfoPref(mWeakActivity.get());
        mImeiDao = new UserIMEIDao(mWeakActivity.get());
    }

    // 700icon
    public void show700IconDialog() {
        // The dialog is created only once. Its layout is set by whichever of this method or
        // showLoadingDialog creates it first, and later calls reuse that dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LodingDialog(mWeakActivity.get(), R.style.MyProgressDialogStyle);
            mLoadingDialog.setContentView(R.layout.progress_layout_700);
        }
        ImageView imageView = (ImageView) mLoadingDialog.findViewById(R.id.progress_font_layout_imageview);
        // The frame animation is set as the background and then read back, because
        // AnimationDrawable must be started through the drawable that the view holds.
        imageView.setBackgroundResource(R.anim.getting_data_anim);
        // 通过ImageView对象拿到背景显示的AnimationDrawable
        animDraw = (AnimationDrawable) imageView.getBackground();
        if (animDraw != null && !animDraw.isRunning()) {
            animDraw.start();
        }

        mLoadingDialog.show();
    }

    public void dismissDialog() {

        // Does nothing unless the dialog is showing, so calling it twice or with no dialog is
        // harmless. Rotations are cancelled only if showLoadingDialog created both of them.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            if (mAnimation != null && mReverseAnimation != null) {
                mAnimation.cancel();
                mReverseAnimation.cancel();
            }

            if (animDraw != null && animDraw.isRunning()) {
                animDraw.stop();
            }
        }

    }

    /**
     * Paired with dismissDialog, which stops the animation this starts.
     */
    public void showDialog(int... strIds) {
        show700IconDialog();

    }

    private LodingDialog mLoadingDialog;
    private Animation mAnimation;
    private Animation mReverseAnimation;

    /**
     * This field is never assigned in this class; animDraw holds the running frame animation.
     */
    private AnimationDrawable anim;
    private AnimationDrawable animDraw;

    private void showLoadingDialog(int resId) {

        if (mLoadingDialog == null) {
            mLoadingDialog = new LodingDialog(mWeakActivity.get(), R.style.MyProgressDialogStyle);
            mLoadingDialog.setContentView(R.layout.progress_layout);
        }

        // A resId of 0 or less keeps whatever text the layout or an earlier call left in the
        // dialog.
        if (resId > 0) {
            TextView tv = ((TextView) mLoadingDialog.findViewById(R.id.uploadTextView));
            tv.setText(resId);
        }

        // Both animations are built once and reused, with durations from the progress_bar_duration
        // integer resource.
        if (mAnimation == null) {
            mAnimation = ProgressAnimations.createProgressAnimation();
            mAnimation.setDuration(getResources().getInteger(R.integer.progress_bar_duration));
        }

        View procImageView = mLoadingDialog.findViewById(R.id.progress_layout_imageView);
        procImageView.startAnimation(mAnimation);
        if (mReverseAnimation == null) {
            mReverseAnimation = ProgressAnimations.createReverseProgressAnimation();
            mReverseAnimation.setDuration(getResources().getInteger(R.integer.progress_bar_duration));
        }
        // The forward rotation has already started, but the reverse rotation and show() run only
        // while the activity and fragment are alive. Showing a dialog over a finishing activity
        // can fail.
        if (checkUIThread()) {
            View procImageViewReverse = mLoadingDialog.findViewById(R.id.progress_reverse_layout_imageView);
            procImageViewReverse.startAnimation(mReverseAnimation);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cancels requests registered under this fragment with the common service, so their
        // callbacks do not run after detach.
        mCommonService.cancelRequest(this);
    }

    protected void defaultHandleError(ErrorCode errorCode) {
        // -1 means no screen-specific message id, so LocaleUtils picks the message from the error
        // code alone.
        defaultHandleError(errorCode, -1);
    }

    protected void defaultHandleError(ErrorCode errorCode, int showMsgStrId) {
        showError(mWeakActivity.get(), errorCode, showMsgStrId);
    }

    /**
     * Shows the message of a failed request on that screen (BaseActivity's requests too): a lost
     * session opens the remote login screen instead.
     */
    public static void showError(Activity activity, ErrorCode errorCode, int showMsgStrId) {

        ToastDialogBuilder builder = new ToastDialogBuilder(activity);
        switch (errorCode) {
        case VOLLEY_ERROR:
            builder.setMessage(activity.getResources().getString(R.string.volley_error));
            builder.create().show();
            break;
        case NETWORK_ERROR:
            builder.setMessage(activity.getResources().getString(R.string.network_error));
            builder.create().show();
            break;
        case DATA_ERROR:
            // Uses the localized message for the server's code when there is one, and falls back
            // to the generic volley_error text when it is empty.
            if (!TextUtils.isEmpty(LocaleUtils.getErrorMessage(activity, errorCode.getCode(), showMsgStrId))) {
                builder.setMessage(LocaleUtils.getErrorMessage(activity, errorCode.getCode(), showMsgStrId));
            } else {
                builder.setMessage(activity.getResources().getString(R.string.volley_error));
            }
            builder.create().show();
            break;
        // Every session or experience invalidation opens RemoteLoginActivity, with no toast.
        case COOKIE_INVALID:
        case COOKIE_INVALID_BIKE:
        case COOKIE_INVALID_NOBIKE:
        case COOKIE_INVALID_NOPASS:
        case EXPERIENCE_INVALIDATE:
            Intent intent = new Intent(activity, RemoteLoginActivity.class);
            activity.startActivity(intent);

            break;
        case SERVER_ERROR:
            builder.setMessage(activity.getResources().getString(R.string.volley_error));
            builder.create().show();
            break;
        case SERVER_CRASH:
            builder.setMessage(activity.getResources().getString(R.string.server_crash));
            builder.create().show();
            break;
        // Any code not listed above shows the server-crash message.
        default:
            builder.setMessage(activity.getResources().getString(R.string.server_crash));
            builder.create().show();
        }

    }

    protected String buildPhotoUrl(String cropPhoto, int dimenId) {
        String photo_formatted = "";
        // Returns "" when the fragment is not added, since getResources needs an attached
        // fragment. For example, "a.jpg" with a 96px dimension gives "a.jpg!c96x96".
        if (isAdded() && !TextUtils.isEmpty(cropPhoto)) {
            StringBuilder sb = new StringBuilder(cropPhoto);
            sb.append("!c").append(mWeakActivity.get().getResources().getDimensionPixelSize(dimenId)).append("x").append(getResources().getDimensionPixelSize(dimenId));
            photo_formatted = sb.toString();
        }
        return photo_formatted;
    }

    protected void saveImei() {
        // Persists whatever UserSession.imei holds at the time of the call.
        mImeiDao.saveImei(UserSession.imei);
    }

    protected boolean isNetConnected() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // True when the active network is connected or still connecting, and false when there is
        // no active network.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    protected void alterSuccess(String msg) {
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setType(ToastType.SUCCESS);
        builder.setMessage(msg);
        builder.create().show();
    }

}
