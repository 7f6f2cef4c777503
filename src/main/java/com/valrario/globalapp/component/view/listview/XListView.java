/*
 * Follows one touch gesture in onTouchEvent: a downward drag at the top grows the header, an
 * upward drag with the last row showing builds up mFooterPull, and the release decides whether to
 * call onRefresh or onLoadMore. mPullRefreshing and mPullLoading stay set, blocking a second
 * start, until the host calls stopRefresh, stopLoadMore, stopLoad, setPageData or setHasNext. The
 * header grows by writing its content's layout height, and its animated return runs through
 * mScroller and computeScroll.
 */
package com.valrario.globalapp.component.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;

/**
 * ListView with pull-down to refresh (a header that grows while pulled at the top) and load-more
 * (a footer at the end, loading when tapped, or pulled up and released, at the bottom). The
 * header is the list's first header view, so getHeaderViewsCount() counts it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int   SCROLL_DURATION = 400;
    /**
     * Drag damping: finger travel is divided by 1.8, so a 90px drag changes the header height or
     * the footer pull by 50px.
     */
    private static final float OFFSET_RADIO    = 1.8f;
    /** dp the header content is tall; pulling past it and releasing refreshes. */
    private static final int   HEADER_HEIGHT   = 60;
    /** dp to pull up at the end before a release loads more. */
    private static final int   PULL_LOAD_DELTA = 50;

    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private XListViewListener mListener;

    private View mHeaderView;
    private View mHeaderContent;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private int mFooterPull;

    /**
     * Taken from onScroll; it counts the header and footer rows too, so the last position is the
     * footer.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // super is called because setOnScrollListener here only stores the caller's listener; the
        // list stays the real one and forwards both callbacks.
        super.setOnScrollListener(this);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (HEADER_HEIGHT * density);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        // Starts closed; setting 0 here also gives the content a pixel height that
        // getHeaderVisibleHeight can read from then on.
        setHeaderVisibleHeight(0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Load-more stays hidden until a caller or a page result turns it on.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any footer the caller added.
        if (!mIsFooterReady) {
            // The flag keeps a second setAdapter call from adding the footer again.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setXListViewListener(XListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            // Closes the header at once, without the animation.
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(View.GONE);
        } else {
            mFooterContent.setVisibility(View.VISIBLE);
            // Also resets the hint and mFooterPull, so an earlier pull does not carry over.
            showFooterNormal();
        }
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Stops the animation started on release; with mPullRefreshing now false,
            // resetHeaderHeight takes the header down to 0.
            mHeaderContent.clearAnimation();
            resetHeaderHeight();
        }
    }

    /** Ends a load-more: the footer shows its normal hint again. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            showFooterNormal();
        }
    }

    /** Ends whichever of refresh and load-more is running. */
    public void stopLoad() {
        stopRefresh();
        stopLoadMore();
    }

    /** Hides the footer: there is nothing more to load. */
    public void setFooterInvisible() {
        setPullLoadEnable(false);
    }

    public void setFooterBg(int resId) {
        mFooterView.setBackgroundResource(resId);
    }

    /** Ends the load of one page; load-more stays on while the page says more follow. */
    public <T> void setPageData(Data<PageData<T>> data) {
        stopLoad();
        // Null data or a null page turns load-more off.
        setPullLoadEnable(data != null && data.getData() != null && data.getData().getHasNext() == 1);
    }

    /** Ends the load of one page of pageSize items that brought pageCount: a full page means more may follow. */
    public void setPageData(int pageCount, int pageSize) {
        stopLoad();
        // With pageSize 10: 10 items turn it on and 7 turn it off; 0 items turn it off even when
        // pageSize is 0.
        setPullLoadEnable(pageCount >= pageSize && pageCount > 0);
    }

    /** Ends the load of one page; hasNext 1 means more follow. */
    public void setHasNext(int hasNext) {
        stopLoad();
        setPullLoadEnable(hasNext == 1);
    }

    private void showFooterNormal() {
        mFooterPull = 0;
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // Blocks a second onLoadMore while one is running or after load-more is off.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterPull = 0;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Drags and scroller steps can ask for negative heights; they clamp to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing the header stays open at its full height.
        int finalHeight = mPullRefreshing && height > mHeaderHeight ? mHeaderHeight : 0;
        // Refreshing at or below full height, the header stays where it is.
        if (mPullRefreshing && height <= mHeaderHeight) {
            return;
        }
        // Example: with a 180px full height and 300px showing while refreshing, the scroll runs
        // from 300 by -120 over 400ms; when not refreshing it runs down to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame sets the header height to the scroller's current value and asks for another
        // frame until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            setHeaderVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event may have gone elsewhere, so the first event seen here sets the start y.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open, upward moves shrink it too; while it is closed only
                // downward moves open it. setSelection(0) keeps the header row at the top as it
                // grows.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight((int) (deltaY / OFFSET_RADIO) + getHeaderVisibleHeight());
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && mTotalItemCount > 0
                        && getLastVisiblePosition() == mTotalItemCount - 1 && deltaY < 0) {
                    // Pull is counted only while moving up with the footer row last on screen; at
                    // density 2 the ready threshold is 100px, about 180px of finger travel.
                    mFooterPull += (int) (-deltaY / OFFSET_RADIO);
                    if (mFooterPull > PULL_LOAD_DELTA * getResources().getDisplayMetrics().density) {
                        mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                    }
                }
                break;
            // Every action other than down and move lands here, cancel included.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // Released past full height, a refresh starts and the header settles at full
                    // height; released short of it, the header closes.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderContent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.xlistview_pull_anim));
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (mEnablePullLoad && !mPullLoading
                        && mFooterPull > PULL_LOAD_DELTA * getResources().getDisplayMetrics().density) {
                    startLoadMore();
                } else if (!mPullLoading && mEnablePullLoad) {
                    showFooterNormal();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding, for the load-more test in onTouchEvent.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Hears the user's pull to refresh and request to load more.
     */
    public interface XListViewListener {
        /**
         * Called when the header is released past full height; the host ends it with stopRefresh,
         * stopLoad, setPageData or setHasNext.
         */
        void onRefresh();

        /**
         * Called from a footer tap or a pull released past the threshold; ended by stopLoadMore or
         * the page setters.
         */
        void onLoadMore();
    }
}
