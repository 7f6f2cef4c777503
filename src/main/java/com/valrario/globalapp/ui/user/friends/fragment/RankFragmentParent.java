/*
 * Hosts the three ranking fragments as children in layout_body, tagged DAY_RANK, MONTH_RANK and
 * TOTAL_RANK. It switches between them by hiding and showing rather than replacing, so each child
 * keeps its loaded list. initData adds only the day ranking at first. changeRank, called by a
 * child when a tab button is clicked, hides the other two and either shows the chosen child
 * (calling showMe so it can reload if empty) or creates it on first use.
 */
package com.valrario.globalapp.ui.user.friends.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

public class RankFragmentParent extends BaseHttpFragment implements RankFragmentNew.ChangeRankListener {
    /**
     * Values of the "from" argument read by RankFragmentNew and passed to showMe.
     */
    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;
    /**
     * Fragment tags used by changeRank to find children that already exist.
     */
    public static final String DAY_RANK = "day_rank";
    public static final String MONTH_RANK = "month_rank";
    public static final String TOTAL_RANK = "total_rank";
    private FragmentManager mFragmentManager;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.rank_new_layout_fragment,container,false);
        return mRootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData()
    {
        // Child fragments are tied to this fragment's lifecycle, not to the activity's.
        mFragmentManager = getChildFragmentManager();
        // After a recreation the children come back on their own, shown or hidden as they were,
        // and only need this listener again.
        if (mFragmentManager.getFragments() != null) {
            // Every child is cast to RankFragmentNew, so nothing else may be added to this
            // manager.
            for (Fragment child : mFragmentManager.getFragments()) {
                ((RankFragmentNew) child).setChangeRank(this);
            }
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("from", DAYRANK);
        RankFragmentNew rank = new RankFragmentNew();
        rank.setChangeRank(this);
        rank.setArguments(bundle);
        // The day ranking is the starting page and is the only child created here.
        transaction.add(R.id.layout_body,rank,DAY_RANK);
        transaction.commit();
    }

    @Override
    public void changeRank(int rankId) {
        // A lookup returns null for any ranking that has not been opened yet.
        Fragment dayRank = mFragmentManager.findFragmentByTag(DAY_RANK);
        Fragment monthRank = mFragmentManager.findFragmentByTag(MONTH_RANK);
        Fragment totalRank = mFragmentManager.findFragmentByTag(TOTAL_RANK);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // rankId is a button view id. An id that matches no case still commits an empty
        // transaction.
        switch (rankId){
            case R.id.day_rank:
                if (monthRank != null){
                    transaction.hide(monthRank);
                }
                if (totalRank != null){
                    transaction.hide(totalRank);
                }
                if (dayRank != null){
                    transaction.show(dayRank);
                    RankFragmentNew rankFragment = (RankFragmentNew) dayRank;
                    // showMe runs while the show is only queued, before the commit. The child
                    // refetches only if a request has already ended and it has no rows.
                    rankFragment.showMe(DAYRANK);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", DAYRANK);
                    RankFragmentNew rank = new RankFragmentNew();
                    rank.setChangeRank(this);
                    rank.setArguments(bundle);
                    // A new child gets its type through "from" and this listener before it is
                    // added, because its own initData and onClick depend on both.
                    transaction.add(R.id.layout_body,rank,DAY_RANK);
                }
                break;
            case R.id.month_rank:
                if (dayRank != null){
                    transaction.hide(dayRank);
                }
                if (totalRank != null){
                    transaction.hide(totalRank);
                }
                if (monthRank != null){
                    transaction.show(monthRank);
                    RankFragmentNew rankFragment = (RankFragmentNew) monthRank;
                    rankFragment.showMe(MONTHRANK);
                }else {//点击本月榜单
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", MONTHRANK);
                    RankFragmentNew rank = new RankFragmentNew();
                    rank.setChangeRank(this);
                    rank.setArguments(bundle);
                    transaction.add(R.id.layout_body,rank,MONTH_RANK);
                }
                break;
            case R.id.total_rank:
                if (dayRank != null){
                    transaction.hide(dayRank);
                }
                if (monthRank != null){
                    transaction.hide(monthRank);
                }
                if (totalRank != null){
                    transaction.show(totalRank);
                    RankFragmentNew rankFragment = (RankFragmentNew) totalRank;
                    rankFragment.showMe(TOTALRANK);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", TOTALRANK);
                    RankFragmentNew rank = new RankFragmentNew();
                    rank.setChangeRank(this);
                    rank.setArguments(bundle);
                    transaction.add(R.id.layout_body,rank,TOTAL_RANK);
                }
                break;
        }
        // One commit applies the hides together with the show or the add, so the swap happens as a
        // single step.
        transaction.commit();
    }
}
