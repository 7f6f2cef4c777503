package com.valrario.globalapp.service.base.listener;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;

import java.lang.ref.WeakReference;

/**
 * A screen's handler of a reply. It is called on the main thread, and only while its fragment is
 * still added or its activity still running; the fragment or activity is also the tag that
 * cancels the request.
 */
public abstract class UICallbackListener<T> {

    private final WeakReference<Object> mOwner;

    public UICallbackListener(Fragment fragment) {
        mOwner = new WeakReference<Object>(fragment);
    }

    public UICallbackListener(Activity activity) {
        mOwner = new WeakReference<Object>(activity);
    }

    public abstract void handleSuccess(T result);

    public abstract void handleError(ErrorCode errorCode);

    public Object getTag() {
        return mOwner.get();
    }

    public boolean isAlive() {
        Object owner = mOwner.get();
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            return fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        }
        return owner instanceof Activity && !((Activity) owner).isFinishing();
    }
}
