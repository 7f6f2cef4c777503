/*
 * Month mode of the ride data list. It reuses the whole week fragment, including paging, row
 * selection, the header and sharing, and overrides only the hooks that differ: the tab type, the
 * title and current-period strings, the request that fetches the totals, and the period label.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.data.MonthUpNRequest;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.data.view.BikeDataInfoTabLayout;

import java.util.Date;

/**
 * 骑行数据之月模式：同周模式，每月一条柱。
 */
public class BikeDataByMonthFragment extends BikeDataByWeekFragment {

    @Override
    protected BikeDataInfoTabLayout.TabType getTabType() {
        return BikeDataInfoTabLayout.TabType.MONTH;
    }

    @Override
    protected int getTitleRes() {
        return R.string.bike_data_tab_month;
    }

    @Override
    protected int getCurrentRes() {
        return R.string.cur_month;
    }

    /**
     * Asks for the num months up to the one holding time, newest first.
     */
    @Override
    protected void fetchTotals(Date time, int num, UICallbackListener<Data<ArrayData<BikeTotalInfo>>> listener) {
        // MonthUpNRequest takes the same time and num as the week request, so the parent's
        // fetchPage and load-more drive this mode unchanged.
        MonthUpNRequest request = new MonthUpNRequest();
        request.setTime(time);
        request.setNum(num);
        mCommonService.excute(request, mTotalsToken, listener);
    }

    @Override
    protected String formatPeriod(BikeTotalInfo info) {
        // In a Chinese locale only the month number of the start date is shown, followed by the
        // month character. Other locales use DateUtil.formatMonth on the start date, and the end
        // date is never read.
        if (LocaleUtils.isChinese(getActivity())) {
            return DateUtil.getMonth(info.getStart()) + "月";
        }
        return DateUtil.formatMonth(info.getStart());
    }
}
