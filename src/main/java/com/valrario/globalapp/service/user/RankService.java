package com.valrario.globalapp.service.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.globalapp.persistence.db.rank.RankCacheDao;
import com.valrario.globalapp.persistence.db.rank.TodayRankEntity;
import com.valrario.globalapp.persistence.db.rank.TotalRankEntity;
import com.valrario.globalapp.persistence.db.rank.WeekRankEntity;
import com.valrario.globalapp.service.base.HttpCacheService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.base.BasePageRequest;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;

import java.util.HashMap;

/**
 * The friends rankings: each page is fetched from the backend and kept in the cache of its
 * ranking, and the kept page is shown when the network can't be reached. Rank types are the
 * indexes of the caches: 0 today, 1 month, 2 total.
 */
public class RankService extends HttpCacheService {

    private final RankCacheDao[] mCaches;

    public RankService(Context context) {
        super(context);
        RankCacheDao.RankDbHelper helper = new RankCacheDao.RankDbHelper(context);
        RankCacheDao<TodayRankEntity> today = new RankCacheDao<TodayRankEntity>(helper, RankCacheDao.TODAY_TABLE, TodayRankEntity.class);
        RankCacheDao<WeekRankEntity> week = new RankCacheDao<WeekRankEntity>(helper, RankCacheDao.WEEK_TABLE, WeekRankEntity.class);
        RankCacheDao<TotalRankEntity> total = new RankCacheDao<TotalRankEntity>(helper, RankCacheDao.TOTAL_TABLE, TotalRankEntity.class);
        registerCache(TodayRankEntity.class, today);
        registerCache(WeekRankEntity.class, week);
        registerCache(TotalRankEntity.class, total);
        mCaches = new RankCacheDao[]{today, week, total};
    }

    /**
     * Fetches one page of a ranking (from the request's start); the page is appended to the cache
     * of the adapter's entity, and on a network error the kept page with that start is handed
     * over instead.
     */
    public <T, E> void fetchRankListDataOrCahce(final BasePageRequest request, ICacheEntityAdapter<T, E> adapter,
                                                TypeToken<Data<T>> type, final BaseCacheListener<Data<T>> cacheListener,
                                                UICallbackListener<Data<T>> uiListener, int rankType) {
        fetchCacheDataOnNoNetwork(request, adapter, type, new BaseCacheListener<Data<T>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                HashMap<String, String> params = cacheListener.getCacheParams();
                params.put(RankCacheDao.PARAM_START, String.valueOf(request.getStart()));
                return params;
            }
        }, uiListener);
    }

    /**
     * Empties the cache of one ranking.
     */
    public void deleteCacheTable(int type) {
        if (type >= 0 && type < mCaches.length) {
            mCaches[type].clear();
        }
    }

    public boolean netConnection() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
