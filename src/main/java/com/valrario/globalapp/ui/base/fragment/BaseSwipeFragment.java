/*
 * Adds shared argument key names with default values, and makes the top bar's left button hide the
 * keyboard and then go back.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.valrario.globalapp.component.util.LocaleUtils;

public abstract class BaseSwipeFragment extends BasePicFragment {
    public static final String TAG_UID = "uid";
    public static final String TAG_THREAD_ID = "thread_id";
    public static final String TAG_NAME = "name";
    public static final String TAG_PHOTO = "photo";

    public static final String DEFAULT_UID_VALUE = "700";
    public static final long DEFAULT_THREAD_ID_VALUE = 1L;
    public static final String DEFAULT_NAME_VALUE = "name";
    public static final String DEFAULT_PHOTO_VALUE = "photo";
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button is wired each time a view is created, after the superclass setup.
        initBackListen();
    }

    protected void initBackListen() {
        // Without a top title view nothing is wired and back works only through the system.
        if (mTopTitleView != null) {
            mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first, before the back press can close the screen.
                    toVanishKeyboard();
                    mWeakActivity.get().onBackPressed();
                }
            });
        }
    }

    protected void toVanishKeyboard(){
        // peekDecorView returns the decor view only if it already exists and does not create one.
        View decorView = mWeakActivity.get().getWindow().peekDecorView();
        LocaleUtils.hideKeyboard(mWeakActivity.get(), decorView);
    }
}
