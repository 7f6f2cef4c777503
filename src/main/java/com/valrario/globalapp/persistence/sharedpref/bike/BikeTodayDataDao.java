/*
 * Caches a single BikeData<BikeDayInfo> as JSON under "today" in the private "bike_info"
 * preferences, so each save replaces the previous value.
 */
package com.valrario.globalapp.persistence.sharedpref.bike;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.base.cache.ICacheDao;
import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;

import java.util.HashMap;

public class BikeTodayDataDao extends BaseSharedPrefDao implements
        ICacheDao<BikeData<BikeDayInfo>> {

    private Context mContext;

    public BikeTodayDataDao(Context context) {
        this.mContext = context;
        mSharePre = this.mContext.getSharedPreferences("bike_info", Context.MODE_PRIVATE);
    }

    @Override
    public BikeData<BikeDayInfo> loadCacheData(HashMap<String, String> params) {

        TypeToken<BikeData<BikeDayInfo>> typeToken = new TypeToken<BikeData<BikeDayInfo>>() {
        };

        // The params map is never read. An absent key yields "", which loadData turns into null.
        return loadData(mSharePre.getString("today", ""), typeToken);
    }

    @Override
    public void saveCahceData(BikeData<BikeDayInfo> data) {
        // The anonymous TypeToken passes the full generic type, including BikeDayInfo, to
        // JsonUtil. apply schedules the disk write asynchronously.
        String json = JsonUtil.toJson(data, new TypeToken<BikeData<BikeDayInfo>>() {});
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString("today", json);
        edit.apply();
    }
}
