/*
 * Shows the user's rides as a swipeable pager with one page per day, with the newest day last.
 * initData fetches today's record and then asks for the PAGE_SIZE days before today. Each time the
 * user lands on page 0, another batch older than the first page's date is prepended, until a short
 * or empty batch clears mHasNext. Every page is a BikeDataByDayDetailFragment built from the
 * matching mData entry, and onPageSelected keeps the top title in step with that entry's date. The
 * day tab jumps back to the newest page, and the title bar opens the upload screen.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.bike.data.BikeDataService;
import com.valrario.globalapp.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.globalapp.transport.http.model.request.bike.data.TodayDataRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;
import com.valrario.globalapp.ui.data.BikeUploadActivity;
import com.valrario.globalapp.ui.data.fragment.info.detail.BikeDataByDayDetailFragment;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;
import com.valrario.globalapp.ui.data.view.BikeDataInfoTabLayout;

import java.util.ArrayList;

/**
 * 骑行分段之天模式
 */

public class BikeDataByDayFragment extends BaseHttpFragment implements ViewPager.OnPageChangeListener {
    /**
     * Argument key under which getItem hands each page its day record.
     */
    public static final String DATA_EXTRA = "data";

    /**
     * Day records in date order, with the oldest at index 0 and today's at the end. getOldData
     * replaces this list instead of changing it in place, and the adapter reads it directly.
     */
    private ArrayList<BikeData<BikeDayInfo>> mData = new ArrayList<>();
    private BikeDataInfoTabLayout mTabView;
    private ViewPager mPager;
    private DataByDayAdapter mAdapter;
    private View mNodataView;
    /**
     * Cleared once a batch of older days comes back empty or with fewer than PAGE_SIZE entries,
     * which stops further paging back.
     */
    private volatile boolean mHasNext = true;
    /**
     * Set while a fetch of older days is pending, so returning to page 0 does not fetch them again.
     */
    private boolean mLoadingOld;
    /**
     * Number of days each older-data request asks for, and also the threshold for deciding that
     * history is exhausted.
     */
    private final static int PAGE_SIZE = 10;
    /**
     * mSelected and mIndex both record the last selected page position; mIndex is -1 until a page
     * has been selected.
     */
    private int mSelected = 0;
    private int mIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.bike_data_day_pager_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mNodataView = mRootView.findViewById(R.id.no_data_view);
        mPager = (ViewPager) mRootView.findViewById(R.id.bike_data_pager);
        mTabView = (BikeDataInfoTabLayout) mRootView.findViewById(R.id.bike_data_info_tab);
        mTabView.setFragmentManager(getFragmentManager());
        mTabView.setTabView(BikeDataInfoTabLayout.TabType.DAY);
        mTabView.setOnSwitchTabListener(new BikeDataInfoTabLayout.OnTabSwitchListener() {
            @Override
            public void onTabSwitched(BikeDataInfoTabLayout.TabType tabType) {
                switch (tabType) {
                    case DAY:
                        flurryEvent("ride_today");
                        // Returns to today's page, which is always the last index because older
                        // days are only ever prepended.
                        mPager.setCurrentItem(mData.size() - 1);
                        break;
                    default:
                        break;
                }
            }
        });
        mAdapter = new DataByDayAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // Tapping the title bar opens the upload screen in day mode, whatever page is showing.
        mTopTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData.size() > 0) {
                }
                Intent uploadIntent = new Intent(mWeakActivity.get(), BikeUploadActivity.class);
                uploadIntent.putExtra("type", "DAY");
                mWeakActivity.get().startActivity(uploadIntent);
            }
        });
    }

    @Override
    protected void initData() {
        // Only today's fetch starts here, and its success handler chains the first older-days
        // fetch.
        getTodayData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Builds the title for a day other than today. Outside Chinese locales, a null date gives the
     * current month and day joined by a comma, and any other date is formatted by DateUtil. In
     * Chinese, the localized month and day suffixes follow each number, and the year with its
     * suffix is put in front only when the date is not in the current year.
     */
    private String getTitle(String date) {
        Resources resources = getResources();
        String day = resources.getString(R.string.bike_data_day);
        String month = resources.getString(R.string.bike_data_month);
        String year = resources.getString(R.string.year);
        if (!LocaleUtils.isChinese(getActivity())) {
            return date == null ? DateUtil.getCurrentMonth() + "," + DateUtil.getCurrentDay() : DateUtil.formatDate(date);
        }
        if (date == null) {
            return DateUtil.getCurrentMonth() + month + DateUtil.getCurrentDay() + day;
        }
        if (DateUtil.isThisYear(date)) {
            return DateUtil.getMonth(date) + month + DateUtil.getDay(date) + day;
        }
        return DateUtil.getYear(date) + year + DateUtil.getMonth(date) + month + DateUtil.getDay(date) + day;
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        mIndex = position;
        // A record with an empty date, or with today's date, is titled with the localized today
        // string; any other date goes through getTitle.
        String title;
        if (!TextUtils.isEmpty(mData.get(position).getDate())) {
            title = DateUtil.getTodayDate().equals(mData.get(position).getDate()) ? mWeakActivity.get().getResources().getString(R.string.today) : getTitle(mData.get(position).getDate());
        } else {
            title = mWeakActivity.get().getResources().getString(R.string.today);
        }
        mTopTitleView.setTitle(title);
        // Reaching the oldest page loads the PAGE_SIZE days before it, unless history is
        // exhausted or already being fetched.
        if (position == 0 && mHasNext && !mLoadingOld) {
            getOldData(mData.get(0).getDate());
        }
    }

    /**
     * Requests the PAGE_SIZE days before the given date for the session user, prepends them to
     * mData, then moves the pager so that the same day stays in view. Integer.valueOf throws
     * NumberFormatException if the stored user id is not numeric.
     */
    private void getOldData(String date) {
        mLoadingOld = true;
        BikeDataService service = ServiceManager.getInstance().getService(BikeDataService.class);
        DayDownNRequest request = new DayDownNRequest();
        request.setDate(date);
        request.setNum(PAGE_SIZE);
        request.setUserId(Integer.valueOf(UserSession.getInstance().getUserId()));
        service.fetchBikeDayN(request, new UICallbackListener<Data<ArrayData<BikeData<BikeDayInfo>>>>(this) {
            @Override
            public void handleSuccess(Data<ArrayData<BikeData<BikeDayInfo>>> data) {
                mLoadingOld = false;
                Log.d("testBikeDayN", "n = " + (data.getData() != null ? data.getData().getList() : null));
                if (data.getData() != null && data.getData().getList() != null) {
                    // older days come newest first, so reverse them before prepending
                    ArrayList<BikeData<BikeDayInfo>> days = new ArrayList<>();
                    for (int i = data.getData().getList().size() - 1; i >= 0; i--) {
                        days.add(data.getData().getList().get(i));
                    }
                    // Size before the merge; after it, the number of new days is mData.size() -
                    // current.
                    int current = mData.size();
                    days.addAll(mData);
                    mData = days;
                    mAdapter.notifyDataSetChanged();
                    // With only today's page loaded, index mData.size() is past the end, and
                    // ViewPager clamps it to the last page. For example, today plus 10 older days
                    // gives 11 pages, and page 10 (today) shows without animation.
                    if (current == 1) {
                        mPager.setCurrentItem(mData.size(), false);
                    } else {
                        // Here the page the user was on, index 0 before the merge, has moved by
                        // the number of new days. For example, 11 pages plus 10 more gives 21, so
                        // index 21 - 11 = 10 keeps that day in view. If today's fetch returned
                        // nothing, current is 0, and the past-the-end index is clamped to the last
                        // page.
                        mPager.setCurrentItem(mData.size() - current);
                    }
                    // A batch shorter than PAGE_SIZE means no older days remain.
                    if (data.getData().getList().size() < PAGE_SIZE) {
                        mHasNext = false;
                    } else {
                        mHasNext = true;
                    }
                } else {
                    // A missing list also ends paging back.
                    mHasNext = false;
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Clearing the flag lets the next arrival at page 0 retry the fetch.
                mLoadingOld = false;
                defaultHandleError(errorCode);
                Log.d("testBikeDayN", "error = " + errorCode);
            }
        });
    }

    private void getTodayData() {
        // The progress dialog appears only for today's fetch; older batches load without it.
        showDialog();
        BikeDataService service = ServiceManager.getInstance().getService(BikeDataService.class);
        TodayDataRequest request = new TodayDataRequest();
        request.setUserId(Integer.valueOf(UserSession.getInstance().getUserId()));
        service.fetchTodayBikeData(request, new UICallbackListener<Data<BikeData<BikeDayInfo>>>(this) {
            @Override
            public void handleSuccess(Data<BikeData<BikeDayInfo>> data) {
                dismissDialog();
                // A null record still notifies the adapter and goes on to fetch older days
                // anchored at today's date, so the pager can fill from history alone.
                if (data.getData() != null) {
                    mData.add(data.getData());
                }
                mAdapter.notifyDataSetChanged();
                getOldData(DateUtil.getTodayDate());
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                dismissDialog();
                // With no pages loaded, the no-data placeholder is shown; otherwise it is hidden
                // so the existing pages stay visible.
                if (mData.size() == 0) {
                    showNodataView(true);
                } else {
                    showNodataView(false);
                }
                defaultHandleError(errorCode);
            }
        });
    }

    protected void showNodataView(boolean show) {
        if (show) {
            mNodataView.setVisibility(View.VISIBLE);
            // Each time the placeholder is shown, its info layout is reset to zero distance, hours
            // and calories.
            BikeDataInfoLayout layout = (BikeDataInfoLayout) mNodataView.findViewById(R.id.bike_data_info);
            layout.setKmValue(String.valueOf(0));
            layout.setHourValue(String.valueOf(0));
            layout.setKCalValue(String.valueOf(0));
        } else {
            mNodataView.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies one detail page per mData entry. FragmentStatePagerAdapter drops the fragments of
     * off-screen pages and keeps only their saved state.
     */
    public class DataByDayAdapter extends FragmentStatePagerAdapter {

        public DataByDayAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BikeDataByDayDetailFragment fragment = new BikeDataByDayDetailFragment();
            Bundle args = new Bundle();
            // Each page receives its record as an argument, so it reflects mData as it was when
            // that page was created.
            args.putSerializable(DATA_EXTRA, mData.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages. Without it,
            // prepending older days would leave existing fragments showing the days that used to
            // sit at their positions.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
