/*
 * Base for fragments that show a paged list in an XListView with an empty-state image.
 * initPageView binds the shared mData list to the adapter and sets up pull-to-refresh and
 * load-more. The dealWithPage variants then pass paging info to the list, switch between the list
 * and the empty image, and refresh the adapter. Subclasses fill mData and track the current offset
 * in mStart.
 */
package com.valrario.globalapp.ui.base.fragment;

import android.view.View;
import android.widget.ImageView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.listview.XListView;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;
import com.valrario.globalapp.ui.base.adapter.DefaultAdapter;

import java.util.ArrayList;

public abstract class BasePageFragment<T> extends BaseSwipeFragment implements XListView.XListViewListener {

    /**
     * Offset of the page being loaded, where 0 means the first page or a refresh.
     */
    protected int mStart;

    protected XListView mXlistview;
    protected DefaultAdapter<T> mAdapter;

    /**
     * The adapter is bound to this same list, so subclasses change mData and then call
     * notifyDataSetChanged instead of passing the adapter a new list.
     */
    protected ArrayList<T> mData = new ArrayList<T>();

    protected boolean mShowXListview;

    protected ImageView mEmptyView;

    /**
     * Must run after mRootView exists, and mHeader and mFooter must be set before this call, since
     * they are added only here, before setAdapter.
     */
    protected <K extends DefaultAdapter<T>> void initPageView(K adapter) {

        mAdapter = adapter;

        mAdapter.bindData(mData);

        mXlistview = (XListView) mRootView.findViewById(R.id.listview);

        mEmptyView = (ImageView) mRootView.findViewById(R.id.empty);
        if (mHeader != null) {
            mXlistview.addHeaderView(mHeader);
        }
        if (mFooter != null) {
            mXlistview.addFooterView(mFooter);
        }
        mXlistview.setAdapter(mAdapter);
        mXlistview.setXListViewListener(this);
        mXlistview.setPullRefreshEnable(true);
        mXlistview.setPullLoadEnable(true);
    }

    /**
     * The empty image is chosen only on the first page. A null response there hides the list,
     * while a null on a later page leaves the views as they are.
     */
    protected void dealWithPage(Data<PageData<T>> data) {
        if (mStart == 0) {
            if (data != null) {
                mEmptyView.setVisibility(View.GONE);
                mXlistview.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mXlistview.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
        mXlistview.setPageData(data);
    }

    /**
     * With no rows, the footer is hidden and the refresh spinner stops, but the list stays visible
     * instead of switching to the empty image.
     */
    protected void dealWithPage(int pageCount, int pageSize) {
        if (mData.size() == 0) {
            mXlistview.setFooterInvisible();
            mXlistview.stopRefresh();
            mXlistview.setVisibility(View.VISIBLE);
        }
        mXlistview.setPageData(pageCount, pageSize);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Visibility follows mData here: with 0 rows the empty image shows and the list is hidden.
     */
    protected void dealWithPage(int hasNext) {
        showEmptyView();
        mXlistview.setHasNext(hasNext);
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        if (mData.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mXlistview.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mXlistview.setVisibility(View.GONE);
        }

    }

    /**
     * Passing true shows the empty image but leaves the list's visibility unchanged.
     */
    public void setEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mXlistview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no rows, both the load-more and refresh indicators stop and no paging data is passed to
     * the list.
     */
    protected void dealWithPageNoStart(int pageCount, int pageSize) {
        if (mData.size() == 0) {
            mXlistview.setFooterInvisible();
            mXlistview.stopLoadMore();
            mXlistview.stopRefresh();
        } else {
            mXlistview.setPageData(pageCount, pageSize);
            mXlistview.setVisibility(View.VISIBLE);
        }
        // Null-checked because this method can run before initPageView has set the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Optional list header and footer, which must be set before initPageView to be attached.
     */
    protected View mHeader;
    protected View mFooter;

}
