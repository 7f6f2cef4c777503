package com.valrario.globalapp.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.MainApp;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.setting.VersionCheckRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.setting.AppVersion;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

import java.util.Iterator;
import java.util.Stack;

/**
 * Base of every screen. Fragments stacked on it hand it their root views (setContent); a view
 * leaves the stack when its fragment is popped. While swipe is on, a swipe to the right goes back.
 */
public class BaseActivity extends FragmentActivity {

    protected MainApp mApp;

    private final Stack<View> mViewStack = new Stack<View>();
    private boolean mSwipeEnable = true;
    private GestureDetector mSwipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (MainApp) getApplication();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                for (Iterator<View> it = mViewStack.iterator(); it.hasNext(); ) {
                    if (it.next().getParent() == null) {
                        it.remove();
                    }
                }
            }
        });
        mSwipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) * 2
                        && velocityX > Math.abs(velocityY)) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeEnable && mSwipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UserSession.startedScreens++;
        UserSession.isStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSession.isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserSession.isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Android stops the old screen after the new one has started: stopped only when none is.
        UserSession.isStopped = --UserSession.startedScreens == 0;
    }

    public Stack<View> getViewStack() {
        return mViewStack;
    }

    /** Takes the root view of a fragment shown on this screen. */
    public void setContent(View view) {
        if (!mViewStack.contains(view)) {
            mViewStack.push(view);
        }
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
    }

    /**
     * Asks whether a newer app exists and, if so, shows the update dialog. manual: the user asked
     * (settings), so "no update" and errors are shown as well. A forced update that is put off is
     * asked again at the home page's next resume.
     */
    public void checkVersion(final boolean manual) {
        HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(new VersionCheckRequest(), new TypeToken<Data<AppVersion>>() {
        }, new UICallbackListener<Data<AppVersion>>(this) {
            @Override
            public void handleSuccess(Data<AppVersion> result) {
                AppVersion version = result != null ? result.getData() : null;
                if (version != null && version.getHasNewVersion() == 1) {
                    UserSession.appUpdateState = version.getIsForce();
                    showUpdateDialog(version);
                } else {
                    UserSession.appUpdateState = 0;
                    if (manual) {
                        ToastDialogBuilder builder = new ToastDialogBuilder(BaseActivity.this);
                        builder.setMessage(R.string.setting_no_update);
                        builder.create().show();
                    }
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                if (manual) {
                    defaultHandleError(errorCode, 0);
                }
            }
        });
    }

    private void showUpdateDialog(final AppVersion version) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(version.getTitle());
        builder.setContent(version.getContent());
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setButtonIds(new int[]{R.string.cancel, R.string.to_update});
        builder.setButtonListener(R.string.to_update, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
            }
        });
        builder.setButtonListener(R.string.cancel, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                if (version.getIsForce() == 1) {
                    AppSettings.needCheckVersion = true;
                }
            }
        });
        builder.build().show();
    }

    /** Records a UMeng analytics event; UMeng is not in the build, so it goes to the app's analytics (Flurry). */
    protected void uMengEvent(String name) {
        FlurryAgent.logEvent(name);
    }

    /** Shows the message of a failed request as the fragments do (BaseHttpFragment.showError). */
    protected void defaultHandleError(ErrorCode errorCode, int showMsgStrId) {
        BaseHttpFragment.showError(this, errorCode, showMsgStrId);
    }
}
