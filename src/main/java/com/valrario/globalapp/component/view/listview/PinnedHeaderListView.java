/*
 * Keeps a header view that is never added as a child: the list measures it in onMeasure, places it
 * at the top in onLayout and draws it after the rows in dispatchDraw, so it covers them.
 * configureHeaderView asks the adapter for the state of the first visible position, lets it fill
 * the header, moves the header and sets the flag dispatchDraw reads. The header shows only when a
 * header view is set and the adapter implements PinnedHeaderAdapter.
 */
package com.valrario.globalapp.component.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top pinned over the list; the next
 * section's first row pushes it up. Its adapter says, per row, how the header stands.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * getPinnedHeaderState: 0 no header, 1 header at the top, 2 header pushed up by the next
     * section (the row is the last of its section).
     */
    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        /**
         * Fills the header for a position; alpha runs from 0 to MAX_ALPHA and falls as the header
         * is pushed out.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int STATE_GONE = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // requestLayout makes onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves mAdapter null, and configureHeaderView then hides the header.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, as a child would be.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Places the pinned header for the list scrolled to firstVisible.
     */
    public void configureHeaderView(int firstVisible) {
        // firstVisible is a list position, as getFirstVisiblePosition gives it, and reaches the
        // adapter unchanged; a position past the adapter's count hides the header.
        if (mHeaderView == null || mAdapter == null || getAdapter() == null || firstVisible >= getAdapter().getCount()) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getPinnedHeaderState(firstVisible)) {
            case STATE_GONE:
                mHeaderViewVisible = false;
                break;
            case STATE_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, firstVisible, MAX_ALPHA);
                // Lays out again only when an earlier push left the header moved up.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case STATE_PUSHED_UP:
                View firstView = getChildAt(0);
                // Without a first child the header stays fully in place, as if the first row ended
                // below it.
                int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // Example: a 40px header over a row ending at 25px gives y = -15 and alpha = 255 *
                // 25 / 40 = 159; a row ending at 40px or below leaves 0 and 255.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePinnedHeader(mHeaderView, firstVisible, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            // An unknown state leaves the header's visibility as the last call set it.
            default:
                break;
        }
        // Makes dispatchDraw run again with the new flag and position.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
