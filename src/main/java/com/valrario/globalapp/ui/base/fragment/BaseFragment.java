/*
 * Base class for the app's fragments. It keeps weak references to its host BaseActivity and to
 * itself, reports Flurry sessions between onStart and onStop, and in onViewCreated hands the
 * subclass's root view to the activity, wires the top title's back button, then calls initView
 * followed by initData. It also offers helpers for launching activities with the app's slide
 * animation, a weakly held Handler that forwards messages only while the fragment is added, a
 * liveness check, and a Bluetooth-enabled check.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.MainApp;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.toptitle.TopTitleView;
import com.valrario.globalapp.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

    /**
     * Weak so the fragment does not keep a finished activity alive. Set in onAttach, so it is null
     * before the first attach.
     */
    protected WeakReference<BaseActivity> mWeakActivity;
    protected WeakReference<BaseFragment> mWeakFragment;

    /**
     * Stays null until a subclass calls initHandler.
     */
    protected FragmentHandler mHandler = null;

    /**
     * Subclasses must assign this before onViewCreated runs, because that method uses it without a
     * null check.
     */
    protected View mRootView;
    protected TopTitleView mTopTitleView;

    protected MainApp mApp;

    /**
     * When true, onViewCreated passes mRootView to the activity's setContent. A subclass clears it
     * to keep its view out of that call.
     */
    protected boolean mSetContent = true;

    protected BluetoothAdapter mBluetoothAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Each fragment creation resets this shared static flag to false.
        UserSession.sessionActive = false;
        
    }

    @Override
    public void onStart() {

        super.onStart();
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    protected void flurryEvent(String name) {

        FlurryAgent.logEvent(name);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        mWeakActivity = new WeakReference<BaseActivity>((BaseActivity) activity);
        mWeakFragment = new WeakReference<BaseFragment>(this);
        mApp = (MainApp) activity.getApplication();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (mSetContent) {
            mWeakActivity.get().setContent(mRootView);
        }
        // Returning true consumes every touch on the root, so touches do not fall through to views
        // underneath, such as an earlier fragment that was added rather than replaced.
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        if (mRootView.findViewById(R.id.top_title_view) != null) {
            mTopTitleView = (TopTitleView) mRootView.findViewById(R.id.top_title_view);

            mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

                // Takes this root off the activity's view stack before finishing, so the stack
                // does not keep a view from a closed screen.
                @Override
                public void onClick(View v) {
                    if (mWeakActivity.get().getViewStack().contains(mRootView)) {
                        mWeakActivity.get().getViewStack().remove(mRootView);
                    }
                    mWeakActivity.get().finish();
                }

            });

        }
        // initView runs before initData, so data loading can rely on views that initView looked
        // up.
        initView();
        initData();
    }

    
    

    abstract protected void initView();

    abstract protected void initData();

    protected void popFragment() {

        FragmentManager fm = mWeakActivity.get().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Returns true only while the activity is still held and not finishing and this fragment is
     * still held and added. Callers use it before touching the UI from delayed work.
     */
    @SuppressLint("NewApi")
    protected boolean checkUIThread() {

        if (mWeakActivity.get() == null || mWeakActivity.get().isFinishing() || mWeakFragment.get() == null || !mWeakFragment.get().isAdded()) {
            return false;
        }
        return true;
    }

    protected final FragmentTransaction setTransactionAnim(FragmentTransaction transaction) {

        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.alpha_out, R.anim.activity_show, R.anim.out_to_left);

        return transaction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected final void startActivityFromFragment(Intent intent) {

        startActivity(intent);
        // Must come right after starting the activity so it replaces the default transition for
        // that launch.
        mWeakActivity.get().overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    protected final void startActivityFromFragmentForResult(Intent intent, int requestCode) {

        startActivityForResult(intent, requestCode);
        mWeakActivity.get().overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    protected void initHandler() {

        mHandler = new FragmentHandler(this);
    }

    protected void handleMessage(Message msg) {

    }

    /**
     * Static so it holds no implicit reference to the fragment. Messages that arrive after the
     * fragment is collected or detached are dropped.
     */
    public static class FragmentHandler extends Handler {

        private final WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().handleMessage(msg);
            }
        }
    }


    /**
     * Stores the adapter in mBluetoothAdapter as a side effect. Returns false both when the device
     * has no adapter and when Bluetooth is turned off.
     */
    protected boolean isBLEEnabled() {
        // Checks whether Bluetooth is enabled on the device.
        BluetoothManager bluetoothManager = (BluetoothManager) mWeakActivity.get().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

}
