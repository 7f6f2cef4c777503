/*
 * Shows ride totals per week as a paged list, newest first, with a header that holds the totals of
 * the selected row. Every fetch goes through fetchPage, which calls the overridable fetchTotals
 * and adds the results to the shared mData. mStart decides whether a page replaces the list (0) or
 * extends it. Load-more asks from the day before the oldest row's start, so each page continues
 * where the last one ended. The selected index lives in the adapter and is read by both showInfo
 * and share, and subclasses swap only the tab, string, request and label hooks.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.data.WeekDownNRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.base.fragment.BasePageFragment;
import com.valrario.globalapp.ui.data.BikeShareActivity;
import com.valrario.globalapp.ui.data.fragment.info.adapter.BikeDataWMAdapter;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;
import com.valrario.globalapp.ui.data.view.BikeDataInfoTabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 骑行数据之周模式：每周一条柱，最新的在上；点选一条柱，头部显示该周的合计；标题栏右侧分享所选的周。
 * Pull down reloads from the current week, load-more fetches the PAGE_SIZE weeks before the oldest.
 */
public class BikeDataByWeekFragment extends BasePageFragment<BikeTotalInfo> implements
        AdapterView.OnItemClickListener {

    /**
     * A full page of PAGE_SIZE periods means older ones may still exist.
     */
    protected static final int PAGE_SIZE = 10;

    /**
     * Kept as a field so that an overriding fetchTotals can pass the same response type token to
     * mCommonService.
     */
    protected TypeToken<Data<ArrayData<BikeTotalInfo>>> mTotalsToken = new TypeToken<Data<ArrayData<BikeTotalInfo>>>() {
    };

    private BikeDataInfoLayout mTotalInfoView;
    private BikeDataWMAdapter mWMAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.bike_data_sub_layout_fragment, container, false);
        // The header is inflated with a null root, so it is not attached here; initView finds the
        // totals view inside it.
        mHeader = inflater.inflate(R.layout.bike_data_sub_header_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTotalInfoView = (BikeDataInfoLayout) mHeader.findViewById(R.id.bike_data_info);
        mTotalInfoView.showTotalUnit();
        mTotalInfoView.showLeftRightImage();
        mWMAdapter = new BikeDataWMAdapter(mWeakActivity.get());
        initPageView(mWMAdapter);
        mXlistview.setPullLoadEnable(false);
        // Row clicks go to onItemClick, which subtracts the list's header count from the position.
        mXlistview.setOnItemClickListener(this);

        BikeDataInfoTabLayout tabView = (BikeDataInfoTabLayout) mRootView.findViewById(R.id.bike_data_info_tab);
        tabView.setFragmentManager(getFragmentManager());
        // getTabType is overridden by the month mode, so the tab bar marks whichever mode this
        // instance is.
        tabView.setTabView(getTabType());

        mTopTitleView.setTitle(getResources().getString(getTitleRes()));
        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void initData() {
        // The header shows zeros until the first page arrives.
        showInfo(null);
        showDialog();
        // mStart 0 makes the response handler clear mData and select row 0 before it adds the new
        // page.
        mStart = 0;
        fetchPage(new Date());
    }

    @Override
    public void onRefresh() {
        mStart = 0;
        fetchPage(new Date());
    }

    @Override
    public void onLoadMore() {
        // With no rows there is no oldest start date to page from, so load-more falls back to a
        // full reload.
        if (mData.isEmpty()) {
            onRefresh();
            return;
        }
        // mStart becomes the current row count, which is nonzero, so the response appends instead
        // of clearing. For example, if the oldest row starts on the first of a month, the request
        // is for the PAGE_SIZE periods up to the last day of the month before.
        mStart = mData.size();
        fetchPage(dayBefore(mData.get(mData.size() - 1).getStart()));
    }

    protected BikeDataInfoTabLayout.TabType getTabType() {
        return BikeDataInfoTabLayout.TabType.WEEK;
    }

    protected int getTitleRes() {
        return R.string.bike_data_tab_week;
    }

    /** The text for the newest period instead of its dates. */
    protected int getCurrentRes() {
        return R.string.cur_week;
    }

    /**
     * Asks for the num weeks up to the one holding time, newest first.
     */
    protected void fetchTotals(Date time, int num, UICallbackListener<Data<ArrayData<BikeTotalInfo>>> listener) {
        WeekDownNRequest request = new WeekDownNRequest();
        request.setTime(time);
        request.setNum(num);
        mCommonService.excute(request, mTotalsToken, listener);
    }

    /** The periods' dates as shown on the share card and in the header. */
    protected String formatPeriod(BikeTotalInfo info) {
        // In a Chinese locale the month and day numbers of start and end are joined with the
        // string literals' characters. Other locales join two DateUtil.formatDate strings with " -
        // ".
        if (LocaleUtils.isChinese(getActivity())) {
            return DateUtil.getMonth(info.getStart()) + "月" + DateUtil.getDay(info.getStart()) + "日 - "
                    + DateUtil.getMonth(info.getEnd()) + "月" + DateUtil.getDay(info.getEnd()) + "日";
        }
        return DateUtil.formatDate(info.getStart()) + " - " + DateUtil.formatDate(info.getEnd());
    }

    private void fetchPage(Date time) {
        // Every page asks for PAGE_SIZE periods; fetchTotals, as overridden, picks the week or
        // month request.
        fetchTotals(time, PAGE_SIZE, new UICallbackListener<Data<ArrayData<BikeTotalInfo>>>(this) {
            @Override
            public void handleSuccess(Data<ArrayData<BikeTotalInfo>> data) {
                dismissDialog();
                int count = 0;
                // A first page (initial load or pull-down) replaces the rows and resets the
                // selection to the newest row.
                if (mStart == 0) {
                    mData.clear();
                    mWMAdapter.markSelected(0);
                }
                // A missing data object or list counts as an empty page: count stays 0 and no rows
                // are added, and that count is what dealWithPage gets against PAGE_SIZE.
                if (data.getData() != null && data.getData().getList() != null) {
                    count = data.getData().getList().size();
                    mData.addAll(data.getData().getList());
                }
                dealWithPage(count, PAGE_SIZE);
                // The selected position is read after the page is added. On a refresh it was just
                // reset to 0; on load-more it still points at a row that was kept.
                showInfo(mData.isEmpty() ? null : mData.get(mWMAdapter.getSelectedPos()));
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                dismissDialog();
                // On failure the list's load indicator is stopped, and the rows already shown are
                // kept.
                mXlistview.stopLoad();
                defaultHandleError(errorCode);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header views, so these are subtracted to get an index into
        // mData. A click on the header gives a negative index and is ignored.
        int index = position - mXlistview.getHeaderViewsCount();
        if (index < 0 || index >= mData.size()) {
            return;
        }
        mWMAdapter.markSelected(index);
        showInfo(mData.get(index));
    }

    /**
     * Shows a period's totals in the header; null shows zeros.
     */
    private void showInfo(BikeTotalInfo info) {
        if (info == null) {
            mTotalInfoView.setKmValue("0");
            mTotalInfoView.setHourValue(0L);
            mTotalInfoView.setKCalValue("0");
            mTotalInfoView.buildDescDateText("");
        } else {
            mTotalInfoView.setKmValue(info.getDistance());
            mTotalInfoView.setHourValue(info.getTimeLen());
            mTotalInfoView.setKCalValue(info.getCalori());
            // The newest row, index 0, is labelled with the getCurrentRes string; any other row is
            // labelled with formatPeriod.
            mTotalInfoView.buildDescDateText(mData.indexOf(info) == 0
                    ? getResources().getString(getCurrentRes()) : formatPeriod(info));
        }
        mTotalInfoView.buildDescText();
    }

    /**
     * Shares the selected period's totals (type WEEK or MONTH).
     */
    private void share() {
        // With no rows there is no selected period to share.
        if (mData.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mWeakActivity.get(), BikeShareActivity.class);
        // The tab type's enum name, WEEK or MONTH, tells the share screen what kind of period it
        // gets. The BikeTotalInfo is put into the Intent as an extra, which Intent accepts only
        // for Serializable or Parcelable objects.
        intent.putExtra("type", getTabType().name());
        intent.putExtra("info", mData.get(mWMAdapter.getSelectedPos()));
        mWeakActivity.get().startActivity(intent);
    }

    /** The day before a "yyyy-MM-dd" date. */
    private static Date dayBefore(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Locale.US keeps the parsing of the digits independent of the device's locale.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            // An unreadable date pages from today.
        }
        // A day is subtracted in both cases: after a parse failure the calendar still holds the
        // current time, so the result is yesterday.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }
}
