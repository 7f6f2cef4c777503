package com.pelvenor.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A view of equal-height rows that the user drags or flings vertically; it always comes to rest
 * with one whole row in the middle (the current row).
 */
public abstract class ScrollableView extends View {

    /** Told each time the user's drag or fling moves another row into the middle. */
    public interface OnScrollListener {
        void onScroll(View view);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollListener mScrollListener;

    private float mLastY;
    private boolean mDragging;
    // Distance scrolled in px: row i is in the middle when mOffset == i * getRowHeight().
    private int mOffset;
    private int mCurrentIndex;

    public ScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** Height of one row in px. */
    protected abstract int getRowHeight();

    /** Number of rows. */
    protected abstract int getRowCount();

    public void setScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    protected int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** Puts row index in the middle at once (clamped to the rows); the listener is not told. */
    protected void setCurrentIndex(int index) {
        mScroller.forceFinished(true);
        mCurrentIndex = clampIndex(index);
        mOffset = mCurrentIndex * getRowHeight();
        invalidate();
    }

    /** Scrolled distance in px, for drawing. */
    protected int getOffset() {
        return mOffset;
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(index, getRowCount() - 1));
    }

    private int maxOffset() {
        return Math.max(0, getRowCount() - 1) * getRowHeight();
    }

    private void moveTo(int offset) {
        mOffset = Math.max(0, Math.min(offset, maxOffset()));
        int rowHeight = getRowHeight();
        int index = rowHeight > 0 ? clampIndex((mOffset + rowHeight / 2) / rowHeight) : 0;
        if (index != mCurrentIndex) {
            mCurrentIndex = index;
            if (mScrollListener != null) {
                mScrollListener.onScroll(this);
            }
        }
        invalidate();
    }

    /** Rests on the row nearest to the present offset. */
    private void settle() {
        int target = mCurrentIndex * getRowHeight();
        if (target != mOffset) {
            mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getRowCount() == 0 || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mScroller.forceFinished(true);
            mLastY = event.getY();
            mDragging = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = mLastY - event.getY();
            if (!mDragging && Math.abs(dy) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                moveTo(mOffset + (int) dy);
                mLastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    int rowHeight = getRowHeight();
                    int end = Math.round(mScroller.getFinalY() / (float) rowHeight) * rowHeight;
                    mScroller.setFinalY(Math.max(0, Math.min(end, maxOffset())));
                    invalidate();
                } else {
                    settle();
                }
            } else {
                // A tap on a row above or below the middle one brings that row to the middle.
                int rows = Math.round((event.getY() - getHeight() / 2f) / getRowHeight());
                int target = clampIndex(mCurrentIndex + rows);
                mScroller.startScroll(0, mOffset, 0, target * getRowHeight() - mOffset, 200);
                invalidate();
            }
            releaseTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            settle();
            releaseTracker();
            break;
        }
        return true;
    }

    private void releaseTracker() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                settle();
            }
            postInvalidate();
        }
    }
}
