package com.valrario.globalapp.component.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The home page's content inside its ScrollView: the full-screen top page with the lock panel
 * below it. Scrolling up shows the panel (the state is "executed" while it is out); a pull down
 * that starts at the top of the page asks for a refresh.
 */
public class CustomLinerLayout extends LinearLayout {

    public interface ScrollStateListener {
        /** The lock panel came out (true) or went back (false). */
        void scrollState(boolean isExecute);

        /** The page was pulled down from its top; sign is 1 for a pull down. */
        void pullRefresh(int sign);
    }

    public interface GuidePageCallback {
        boolean isGuideDismissed();

        void dismissGuide();
    }

    private ScrollStateListener mListener;
    private GuidePageCallback mGuideCallback;
    private boolean mHasDefaultDevice;
    private boolean mIsExecute;
    private final int mTouchSlop;
    private final int mPullDistance;
    private float mDownY;
    // the gesture began at the top of the page and is watched for a pull down
    private boolean mPulling;

    private final ViewTreeObserver.OnScrollChangedListener mScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            ScrollView scrollView = getScrollView();
            if (scrollView != null) {
                setExecute(scrollView.getScrollY() > getPanelHeight() / 2);
            }
        }
    };

    public CustomLinerLayout(Context context) {
        this(context, null);
    }

    public CustomLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setIScollAnimState(ScrollStateListener listener) {
        mListener = listener;
    }

    public void setHasDefaultDevice(boolean hasDefaultDevice) {
        mHasDefaultDevice = hasDefaultDevice;
        if (!hasDefaultDevice && mIsExecute) {
            invokeDownAnim();
        }
    }

    public void setGuidePageEventCallback(GuidePageCallback callback) {
        mGuideCallback = callback;
    }

    /** Brings the lock panel out; only with a default device. */
    public void invokeUpAnim() {
        ScrollView scrollView = getScrollView();
        if (scrollView == null || !mHasDefaultDevice) {
            return;
        }
        scrollView.smoothScrollTo(0, Math.max(0, getHeight() - scrollView.getHeight()));
        setExecute(true);
    }

    /** Puts the lock panel back: the page returns to its top. */
    public void invokeDownAnim() {
        ScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        setExecute(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChanged);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (mGuideCallback != null && !mGuideCallback.isGuideDismissed()) {
                mGuideCallback.dismissGuide();
            }
            mDownY = ev.getRawY();
            ScrollView scrollView = getScrollView();
            mPulling = scrollView != null && scrollView.getScrollY() == 0 && !mIsExecute;
            if (mPulling) {
                // the scroll view would take the drag; it gets it back if it goes up
                parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPulling && ev.getRawY() - mDownY < -mTouchSlop) {
                mPulling = false;
                parent.requestDisallowInterceptTouchEvent(false);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mPulling && ev.getRawY() - mDownY > mPullDistance && mListener != null) {
                mListener.pullRefresh(1);
            }
            mPulling = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // keeps a gesture begun at the top even where no child takes it, to see the pull end
        return mPulling || super.onTouchEvent(ev);
    }

    private ScrollView getScrollView() {
        return getParent() instanceof ScrollView ? (ScrollView) getParent() : null;
    }

    /** The height below the top page: the lock panel. */
    private int getPanelHeight() {
        return getChildCount() > 1 ? getHeight() - getChildAt(0).getHeight() : 0;
    }

    private void setExecute(boolean execute) {
        if (execute != mIsExecute) {
            mIsExecute = execute;
            if (mListener != null) {
                mListener.scrollState(execute);
            }
        }
    }
}
