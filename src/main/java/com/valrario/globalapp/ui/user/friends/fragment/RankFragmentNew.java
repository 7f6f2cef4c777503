/*
 * Shows one friend ranking (day, month or total, chosen by the "from" argument) as a paged list
 * under a header holding the current user's own entry. initData reads the type, highlights the
 * matching tab button, clears that type's local cache, fills the header from saved profile data,
 * then calls fetchData. onRefresh and onLoadMore call fetchData again with mStart set to 0 or to
 * the current row count. The success callback updates the header, saves the limit, user id and
 * user info per type through ProfileDetailDao, and merges the rows into mData. Tab clicks go to
 * ChangeRankListener, which lets the parent swap the visible ranking.
 */
package com.valrario.globalapp.ui.user.friends.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.listview.XListView;
import com.valrario.globalapp.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.globalapp.persistence.db.rank.TodayRankEntityAdapter;
import com.valrario.globalapp.persistence.db.rank.TotalRankEntityAdapter;
import com.valrario.globalapp.persistence.db.rank.WeekRankEntityAdapter;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.user.RankService;
import com.valrario.globalapp.transport.http.model.request.user.friends.FriendRankRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.user.RankResp;
import com.valrario.globalapp.transport.http.model.response.user.friends.FriendBean;
import com.valrario.globalapp.transport.http.model.response.user.friends.UserRankInfo;
import com.valrario.globalapp.ui.base.fragment.BasePageFragment;
import com.valrario.globalapp.ui.user.friends.adapter.FriendRankAdapter;

import java.util.HashMap;

public class RankFragmentNew extends BasePageFragment<FriendBean> implements View.OnClickListener,XListView.XListViewListener
{
    /**
     * 某一排行榜的用户id的缓存键
     */
    private final String RANK_USER_ID = "rankUserId";

    /**
     * 头部视图---------------------------
     **/
    private Button mDayRankButton;
    private Button mMonthRankButton;
    private Button mTotalRankButton;
    private TextView mDistance;
    private ImageView mHeadImg;
    private TextView mNick;
    private TextView mRank;
    private TextView mRankTip;

    /**
     * 切换排行榜的接口
     **/
    private ChangeRankListener mChangeRank;

    private FriendRankAdapter mAdapter;// 好友排行榜的适配器

    /**
     * Holds one of RankFragmentParent's DAYRANK, MONTHRANK or TOTALRANK. It is also the suffix of
     * every cache key and the table id passed to deleteCacheTable.
     */
    private int mType;// 从参数中获取的标识该页面排行类型的值
    private ProfileDetailDao mProfileDetailDao;
    /**
     * Rebuilt on each fetch. handleError reads its error resource, so it must always refer to the
     * latest request.
     */
    private FriendRankRequest mRankRequest;

    /**
     * 请求返回数据或出现网络错误之后这个标示位才会被设为true，
     * showMe中据此决定是否重新去调一次接口
     */
    private boolean isRequestFinished = false;

    public RankFragmentNew()
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated with no parent, so it is not part of mRootView. initView looks up
        // the tab buttons and the user's rank fields in it.
        mRootView = inflater.inflate(R.layout.today_rank_layout_fragment, container, false);
        mHeader = inflater.inflate(R.layout.rank_page_header_child, null);
        return mRootView;
    }

    @Override
    public void onStart()
    {
        // Each start scrolls the list back to its first row.
        mXlistview.setSelection(0);
        super.onStart();
    }

    /**
     * 删除本地缓存数据
     */
    public void deleteCache()
    {
        RankService rankService = ServiceManager.getInstance().getService(RankService.class);
        // Drops the stored rows for this fragment's ranking type only. initData and onRefresh call
        // it just before fetchData.
        rankService.deleteCacheTable(mType);
    }

    /**
     * 切换到已存在的排行榜时调用，页面为空时重新加载对应的排行榜数据
     *
     * @param type 排行榜类型
     */
    public void showMe(int type)
    {
        // Acts only after a first request has ended. It refetches only when the list is empty and
        // the service reports a connection, using the type the parent passes in.
        if (isRequestFinished)
        {
            if (mData.size() == 0)// 排行榜显示空白才会重新去拿一次数据
            {
                RankService rankService = ServiceManager.getInstance().getService(RankService.class);
                if (rankService.netConnection())// 当有网络的时候就去拿数据，没有网络的时候就不会处理什么
                {
                    fetchData(type);
                }
            }
        }

    }

    /**
     * Implemented by RankFragmentParent. rankId is the clicked button's view id (R.id.day_rank,
     * month_rank or total_rank), not a DAYRANK-style constant.
     */
    public interface ChangeRankListener
    {
        public void changeRank(int rankId);
    }

    public void setChangeRank(ChangeRankListener changeRank)
    {
        mChangeRank = changeRank;
    }

    @Override
    protected void initView()
    {
        ImageView bgImage = (ImageView) mRootView.findViewById(R.id.image_bg);
        // The background reuses the blurred bitmap held statically in UserSession.
        bgImage.setImageBitmap(UserSession.blurredBackground);
        mDistance = (TextView) mHeader.findViewById(R.id.distance_textview);
        mHeadImg = (ImageView) mHeader.findViewById(R.id.head_imageview);
        mNick = (TextView) mHeader.findViewById(R.id.nick_textview);
        mRank = (TextView) mHeader.findViewById(R.id.rank_textview);
        mRankTip = (TextView) mHeader.findViewById(R.id.tips_textview);

        mAdapter = new FriendRankAdapter(mWeakActivity.get());
        initPageView(mAdapter);


        mXlistview.setFooterBg(R.drawable.footer_shape);
        mXlistview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The title bar is chosen from the top of the first visible child. A top of 0 or
                // more, or no child at all, keeps bar_bg; a negative top gives the solid colour.
                // For example, a row scrolled up so its top is -12 switches the bar to
                // dialog_option_color.
                View firstChild = view.getChildAt(0);
                int scrollY = 0;
                if (firstChild != null)
                {
                    scrollY = firstChild.getTop();
                }
                if (scrollY >= 0)
                {
                    mTopTitleView.setBackgroundResource(R.drawable.bar_bg);
                }
                else
                {
                    mTopTitleView.setBackgroundColor(mWeakActivity.get().getResources().getColor(R.color.dialog_option_color));
                }
            }

        });

        mDayRankButton = (Button) mHeader.findViewById(R.id.day_rank);
        mMonthRankButton = (Button) mHeader.findViewById(R.id.month_rank);
        mTotalRankButton = (Button) mHeader.findViewById(R.id.total_rank);

        // All three tab buttons share this fragment's onClick, which forwards the button id to the
        // parent.
        mDayRankButton.setOnClickListener(this);
        mMonthRankButton.setOnClickListener(this);
        mTotalRankButton.setOnClickListener(this);

        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
    }

    @Override
    protected void initData()
    {
        // RankFragmentParent sets "from". A missing value gives -1, which matches no case, so no
        // title is set and no button is highlighted.
        mType = getArguments().getInt("from", -1);
        // Each case gives the selected button a dark background and greys the other two. The left,
        // no-radius and right variants keep the three buttons looking like one segmented bar.
        switch (mType)
        {
            case RankFragmentParent.DAYRANK:
                mTopTitleView.setTitle(R.string.today_rank);
                mDayRankButton.setBackgroundResource(R.drawable.block_darkbg_left_radius);
                mMonthRankButton.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
                mTotalRankButton.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
                break;
            case RankFragmentParent.MONTHRANK:
                mTopTitleView.setTitle(R.string.month_rank);
                mDayRankButton.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
                mMonthRankButton.setBackgroundResource(R.drawable.block_darkbg_no_radius);
                mTotalRankButton.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
                break;
            case RankFragmentParent.TOTALRANK:
                mTopTitleView.setTitle(R.string.total_rank);
                mDayRankButton.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
                mMonthRankButton.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
                mTotalRankButton.setBackgroundResource(R.drawable.block_darkbg_right_radius);
                break;
        }

        // The cache is cleared before fetchData so the fetch starts from an empty table for this
        // type.
        deleteCache();// 删除本地缓存的数据

        // The header shows the saved values for this type until the network response arrives.
        setLayoutValue();// 对于排行榜的头部视图设置default的显示值

        fetchData(mType);// 请求排行榜数据
    }

    /**
     * Creates the DAO on first use and returns the profile data saved for the current mType. A
     * failed read throws CacheException to the caller.
     */
    private ProfileDetail getCache() throws CacheException
    {
        if (mProfileDetailDao == null){
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        return mProfileDetailDao.getUserData(mType);
    }

    private void setCache(String key, int value)
    {
        if (mProfileDetailDao == null){
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        // The key gets the type appended, e.g. "rankLimit" with mType 2 becomes "rankLimit2".
        mProfileDetailDao.saveData(key + mType, value);
    }

    private void setCache(UserRankInfo data)
    {
        if (mProfileDetailDao == null){
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        // Stores the whole UserRankInfo under the current type. getCache reads per-type data back
        // through getUserData(mType).
        mProfileDetailDao.dataSave(data, mType);
    }

    private void setLayoutValue()
    {
        try
        {
            if (mProfileDetailDao == null){
                mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
            }
            ProfileDetail rankProfile = getCache();

            mDistance.setText(rankProfile.rankdistance);
            mNick.setText(rankProfile.nickname);
            mRank.setText(rankProfile.rank);
            // Appending "" passes the value as text, so setText never treats it as a resource id.
            mRankTip.setText(rankProfile.rankTips + "");

            // The photo comes from UserSession.photo, not from the cached profile. The response
            // later replaces it with the ranked user's photo.
            String photoUrl = buildPhotoUrl(UserSession.photo, R.dimen.head_size_rank_header);
            setImage(photoUrl, mHeadImg, mHeadOption);
        }
        catch (CacheException e)
        {
            // On a cache failure the trace is printed and the header keeps its layout defaults.
            e.printStackTrace();
        }
    }

    private void fetchData(int type)
    {
        // Each type maps to its own request and local table. DAYRANK uses TodayRankEntityAdapter,
        // MONTHRANK uses WeekRankEntityAdapter and TOTALRANK uses TotalRankEntityAdapter. The
        // request is keyed by the matching button's view id.
        ICacheEntityAdapter cacheEntityAdapter = null;
        switch (type)
        {
            case RankFragmentParent.DAYRANK:
                // 页面初始化的时候默认显示今日榜排行数据
                mRankRequest = new FriendRankRequest(R.id.day_rank);
                cacheEntityAdapter = new TodayRankEntityAdapter();
                break;
            case RankFragmentParent.MONTHRANK:
                mRankRequest = new FriendRankRequest(R.id.month_rank);
                cacheEntityAdapter = new WeekRankEntityAdapter();
                break;
            case RankFragmentParent.TOTALRANK:
                mRankRequest = new FriendRankRequest(R.id.total_rank);
                cacheEntityAdapter = new TotalRankEntityAdapter();
                break;
        }

        // mStart is the row offset: 0 for a first page or a refresh, and the current row count for
        // load-more.
        mRankRequest.setLanguage(LocaleUtils.getLanguage(getActivity()));
        mRankRequest.setStart(mStart);
        RankService rankService = ServiceManager.getInstance().getService(RankService.class);

        // The anonymous TypeToken subclass keeps the full generic response type at runtime for
        // Gson. The service also gets the table adapter, a cache listener, the UI callback and the
        // type.
        rankService.fetchRankListDataOrCahce(mRankRequest, cacheEntityAdapter, new TypeToken<Data<RankResp<FriendBean>>>()
        {
        }, mCacheService.new BaseCacheListener<Data<RankResp<FriendBean>>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                return super.getCacheParams();
            }
        }, new UICallbackListener(getActivity())
        {
            @Override
            public void handleSuccess(Object data)
            {
                handleRankData((Data<RankResp<FriendBean>>) data);
            }

            public void handleRankData(Data<RankResp<FriendBean>> data)
            {
                // Marked before the data is processed, so a later showMe may retry if this
                // response turns out to be empty.
                isRequestFinished = true;
                // A limit of 0 means the response carried none, so the adapter falls back to the
                // rankLimit in the data from getCache. For example, a response limit of 0 with 50
                // saved gives the adapter 50.
                if (data.getData().getRankLimit() != 0)
                {
                    mAdapter.setRankLimit(data.getData().getRankLimit());
                }
                else
                {
                    try
                    {
                        mAdapter.setRankLimit(getCache().rankLimit);
                    }
                    catch (CacheException e)
                    {
                        e.printStackTrace();
                    }
                }
                UserRankInfo userRankInfo = data.getData().getInfo();
                if (userRankInfo != null)
                {
                    // The limit and user id are saved only when the response carries user info,
                    // and a zero limit keeps the saved one.
                    if (data.getData().getRankLimit() != 0)
                    {
                        setCache("rankLimit", data.getData().getRankLimit());
                    }
                    setCache(RANK_USER_ID, data.getData().getInfo().getUserId());// 缓存排行榜中的用户id
                    // A zero distance is cast to int, so a floating value prints "0" rather than
                    // "0.0". Other values keep their full form, e.g. 2.5 stays "2.5".
                    if (userRankInfo.getDistance() == 0)
                    {
                        mDistance.setText(String.valueOf((int) userRankInfo.getDistance()));
                    }
                    else
                    {
                        mDistance.setText(String.valueOf(userRankInfo.getDistance()));
                    }
                    mNick.setText(userRankInfo.getNickname());
                    mRank.setText(userRankInfo.getRank());
                    mRankTip.setText(userRankInfo.getRankTips());
                    String photoUrl = buildPhotoUrl(userRankInfo.getPhoto(), R.dimen.head_size_rank_header);
                    setImage(photoUrl, mHeadImg, mHeadOption);
                    setCache(userRankInfo);
                }
                // mStart 0 means a first page or a refresh, so old rows are replaced. A larger
                // mStart appends the page to the rows already shown.
                if (mStart == 0 && mData.size() > 0)
                {
                    mData.clear();
                }
                mData.addAll(data.getData().getList());
                // With no rows at all, the tip shows without a background and the paging helper is
                // told 0. Otherwise the tip gets its background, and dealWithPage receives this
                // page's row count (not the total) together with 10.
                if (mData.size() == 0)
                {
                    mRankTip.setBackgroundColor(Color.TRANSPARENT);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPageNoStart(0, 10);// 先显示空白页面
                }
                else
                {
                    mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);// 为提示信息添加背景
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPage(data.getData().getList().size(), 10);
                }
            }

            @Override
            public void handleError(ErrorCode errorCode)
            {
                // Loading always stops. Only NETWORK_ERROR marks the request finished and turns
                // off the empty view, and rows already shown are kept by passing 0 to
                // dealWithPage.
                mXlistview.stopLoad();
                defaultHandleError(errorCode, mRankRequest.getErrorRes());
                if (errorCode == ErrorCode.NETWORK_ERROR)
                {
                    if (mData.size() != 0){
                        dealWithPage(0);
                    }
                    setEmptyView(false);
                    isRequestFinished = true;
                }
            }
        }, type);
    }

    /**
     * Builds the same request as fetchData but runs it through mCommonService with no cache table
     * and no language. Its callback never sets isRequestFinished and never saves the limit or user
     * id.
     */
    public void fetchRank(int type)
    {
        switch (type)
        {
            case RankFragmentParent.DAYRANK:
                // 页面初始化的时候默认显示今日榜排行数据
                mRankRequest = new FriendRankRequest(R.id.day_rank);
                break;
            case RankFragmentParent.MONTHRANK:
                mRankRequest = new FriendRankRequest(R.id.month_rank);
                break;
            case RankFragmentParent.TOTALRANK:
                mRankRequest = new FriendRankRequest(R.id.total_rank);
                break;
        }

        mRankRequest.setStart(mStart);

        mCommonService.excute(mRankRequest, new TypeToken<Data<RankResp<FriendBean>>>()
                {
                },
                new UICallbackListener(mWeakFragment.get())
                {
                    @Override
                    public void handleSuccess(Object data)
                    {
                        handleRankData((Data<RankResp<FriendBean>>) data);
                    }

                    public void handleRankData(Data<RankResp<FriendBean>> data)
                    {
                        // The limit is taken as received, including 0, with no fallback to the
                        // saved value.
                        mAdapter.setRankLimit(data.getData().getRankLimit());
                        UserRankInfo userRankInfo = data.getData().getInfo();
                        if (userRankInfo != null)
                        {
                            if (userRankInfo.getDistance() == 0)
                            {
                                mDistance.setText(String.valueOf((int) userRankInfo.getDistance()));
                            }
                            else
                            {
                                mDistance.setText(String.valueOf(userRankInfo.getDistance()));
                            }
                            mNick.setText(userRankInfo.getNickname());
                            mRank.setText(userRankInfo.getRank());
                            mRankTip.setText(userRankInfo.getRankTips());
                            String photoUrl = buildPhotoUrl(userRankInfo.getPhoto(), R.dimen.head_size_rank_header);
                            setImage(photoUrl, mHeadImg, mHeadOption);
                            setCache(userRankInfo);
                        }
                        if (mStart == 0 && mData.size() > 0)
                        {
                            mData.clear();
                        }
                        mData.addAll(data.getData().getList());
                        if (mData.size() == 0)
                        {
                            mRankTip.setBackgroundColor(Color.TRANSPARENT);
                            mRankTip.setVisibility(View.VISIBLE);
                            dealWithPageNoStart(0, 10);// 先显示空白页面
                        }
                        else
                        {
                            mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);// 为提示信息添加背景
                            mRankTip.setVisibility(View.VISIBLE);
                            dealWithPage(data.getData().getList().size(), 10);
                        }
                    }

                    @Override
                    public void handleError(ErrorCode errorCode)
                    {
                        mXlistview.stopLoad();
                        defaultHandleError(errorCode, mRankRequest.getErrorRes());
                    }
                }
        );
    }

    @Override
    public void onRefresh()
    {
        // Resetting the offset to 0 makes the callback clear the old rows before adding the new
        // page.
        mStart = 0;
        deleteCache();
        fetchData(mType);
    }

    @Override
    public void onLoadMore()
    {
        // The next request starts after the rows already shown, e.g. 20 rows means the request
        // starts at 20.
        mStart = mData.size();
        fetchData(mType);
    }

    @Override
    public void onClick(View v)
    {
        // The button's view id is what RankFragmentParent.changeRank switches on to pick the child
        // to show.
        mChangeRank.changeRank(v.getId());
        mXlistview.setSelection(0);// 每次点击之后都显示第一个item
    }
}
