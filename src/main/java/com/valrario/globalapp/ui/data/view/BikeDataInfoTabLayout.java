/*
 * A three-button day, week and month tab bar that swaps fragments in the
 * R.id.bike_data_main_content container through a supplied FragmentManager. Each button carries
 * its TabType as a tag; a click reads the tag, calls switchToTab and then notifies the listener.
 * Fragments are tagged "DAY", "WEEK" or "MONTH", created the first time they are needed, and
 * afterwards only hidden and shown, so each one keeps its state. switchToTab does not change the
 * button look or mCurrentType; only setTabView does both.
 */
package com.valrario.globalapp.ui.data.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByDayFragment;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByMonthFragment;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByWeekFragment;

public class BikeDataInfoTabLayout extends LinearLayout implements View.OnClickListener {
    public enum TabType {
        DAY, WEEK, MONTH
    }

    private Button mBtnByDay;
    private Button mBtnByWeek;
    private Button mBtnByMonth;
    
    /**
     * Starts at DAY and changes only in setTabView. switchToTab compares against it, so a tab
     * equal to this value is ignored even if another fragment is currently showing.
     */
    private TabType mCurrentType = TabType.DAY;
    
    private OnTabSwitchListener mListener;

    public BikeDataInfoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View content = LayoutInflater.from(context).inflate(R.layout.bike_data_info_tab_layout, this, false);
        addView(content);

        mBtnByDay = (Button)content.findViewById(R.id.bike_data_tab_by_day);
        mBtnByDay.setTag(TabType.DAY);
        mBtnByWeek = (Button)content.findViewById(R.id.bike_data_tab_by_week);
        mBtnByWeek.setTag(TabType.WEEK);
        mBtnByMonth = (Button)content.findViewById(R.id.bike_data_tab_by_month);
        mBtnByMonth.setTag(TabType.MONTH);
        
        mBtnByDay.setOnClickListener(this);
        mBtnByWeek.setOnClickListener(this);
        mBtnByMonth.setOnClickListener(this);
    }

    /**
     * Must be set before any tab switch, because changeFragment uses it without a null check.
     */
    private FragmentManager mFManager;
    public void setFragmentManager(FragmentManager fManager) {
        mFManager = fManager;
    }

    public void setOnSwitchTabListener(OnTabSwitchListener listener) {
        mListener = listener;
    }

    /**
     * All three buttons are first reset to grey, then only the chosen one is darkened. The end
     * buttons use left and right rounded drawables to match their positions.
     */
    public void setTabView(TabType type) {
        mBtnByDay.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
        mBtnByWeek.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
        mBtnByMonth.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
        
        switch (type) {
            case DAY:
                mBtnByDay.setBackgroundResource(R.drawable.block_darkbg_left_radius);
                break;
            case WEEK:
                mBtnByWeek.setBackgroundResource(R.drawable.block_darkbg_no_radius);
                break;
            case MONTH:
                mBtnByMonth.setBackgroundResource(R.drawable.block_darkbg_right_radius);
                break;
        }

        mCurrentType = type;
    }

    /**
     * When a fragment with this tag exists, all three tags are hidden and the target is shown.
     * Otherwise the existing ones are hidden and a new fragment is added under the tag. An unknown
     * tag adds nothing and only commits the hides.
     */
    private void changeFragment(String tag) {
        Fragment fragment = mFManager.findFragmentByTag(tag);
        FragmentTransaction fTransaction = mFManager.beginTransaction();
        
        if (fragment != null) {
            Fragment day = mFManager.findFragmentByTag("DAY");
            Fragment week = mFManager.findFragmentByTag("WEEK");
            Fragment month = mFManager.findFragmentByTag("MONTH");
            
            if (day != null) {
                fTransaction.hide(day);
            }
            
            if (week != null) {
                fTransaction.hide(week);
            }
            
            if (month != null) {
                fTransaction.hide(month);
            }

            // Show runs after the target was also hidden with the others, so in the end only the
            // target is visible.
            fTransaction.show(fragment);
            fTransaction.commit();
        } else {
            Fragment day = mFManager.findFragmentByTag("DAY");
            Fragment week = mFManager.findFragmentByTag("WEEK");
            Fragment month = mFManager.findFragmentByTag("MONTH");

            if (day != null) {
                fTransaction.hide(day);
            }

            if (week != null) {
                fTransaction.hide(week);
            }

            if (month != null) {
                fTransaction.hide(month);
            }
            
            if ("DAY".equals(tag)) {
                fTransaction.add(R.id.bike_data_main_content, new BikeDataByDayFragment(), "DAY");
            } else if ("WEEK".equals(tag)) {
                fTransaction.add(R.id.bike_data_main_content, new BikeDataByWeekFragment(), "WEEK");
            } else if ("MONTH".equals(tag)) {
                fTransaction.add(R.id.bike_data_main_content, new BikeDataByMonthFragment(), "MONTH");
            }

            fTransaction.commit();
        }
    }
    
    public void switchToTab(TabType type) {
        // Asking for the type already recorded returns without touching any fragment.
        if (mCurrentType != type) {
            switch (type) {
                case DAY:
                    changeFragment("DAY");
                    break;
                case WEEK:
                    changeFragment("WEEK");
                    break;
                case MONTH:
                    changeFragment("MONTH");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button got a TabType tag in the constructor, so this cast always gets one of the
        // three values.
        TabType type = (TabType)v.getTag();
        switchToTab(type);

        // The listener is called even when switchToTab did nothing because the type matched
        // mCurrentType.
        if (mListener != null) {
            mListener.onTabSwitched(type);
        }
    }

    public interface OnTabSwitchListener {
        void onTabSwitched(TabType type);
    }
}
