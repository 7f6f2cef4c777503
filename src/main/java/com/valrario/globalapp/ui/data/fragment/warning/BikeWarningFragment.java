/*
 * Shows the warning screen with an animated image and two buttons. Ignore closes the screen.
 * Location asks the server to open following and, on success, opens BikeMapActivity.
 * UserSession.sIsWarningShowing stays true from view creation to destroy, and the vibration
 * warning notification is cancelled both when location is pressed and on destroy.
 */
package com.valrario.globalapp.ui.data.fragment.warning;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.device.FollowOpenRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.yunba.constant.YunbaConstant;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;
import com.valrario.globalapp.ui.data.BikeMapActivity;

public class BikeWarningFragment extends BaseHttpFragment implements View.OnClickListener {
    private View mViewClose;
    private View mViewLoaction;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.warning_layout_fragment, container, false);
        UserSession.sIsWarningShowing = true;
        return mRootView;
    }

    @Override
    protected void initView() {
        mViewClose = mRootView.findViewById(R.id.bike_warn_ignore);
        mViewLoaction = mRootView.findViewById(R.id.bike_warn_location);
        mViewClose.setOnClickListener(this);
        mViewLoaction.setOnClickListener(this);
        ImageView img = (ImageView) mRootView.findViewById(R.id.warning);
        // The resource must be an animation-list drawable, because the next line casts it to
        // AnimationDrawable.
        img.setImageResource(R.anim.warn_anim);
        AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
        anim.start();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bike_warn_ignore: {
                mWeakActivity.get().finish();
                break;
            }
            case R.id.bike_warn_location: {
                followOpen();
                // Disabled as soon as the request is sent so another tap cannot send a second one;
                // only the error path enables it again.
                mViewLoaction.setEnabled(false);
                cancelNotify();
                break;
            }
            default:
                break;
        }
    }

    private void followOpen() {
        final FollowOpenRequest request = new FollowOpenRequest();
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(mWeakFragment.get()) {
            @Override
            public void handleSuccess(SimpleData data) {
                onFollowOpened(data);
            }

            public void onFollowOpened(SimpleData data) {
                Intent intent = new Intent(mWeakActivity.get(), BikeMapActivity.class);
                mWeakActivity.get().startActivity(intent);
                // The "lock_location" event is logged after the map screen is started.
                flurryEvent("lock_location");
            }

            @Override
            public void handleError(ErrorCode errorData) {
                // Shows the error with the request's own error resource, then lets the user try
                // again.
                defaultHandleError(errorData, request.getErrorRes());
                mViewLoaction.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The flag is cleared and the notification cancelled before the base class tears down.
        UserSession.sIsWarningShowing = false;
        cancelNotify();
        super.onDestroy();
    }

    private void cancelNotify() {
        NotificationManager notificationManager = (NotificationManager) mWeakActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(YunbaConstant.TYPE_VIBRATE_WARNNING);
    }
}
