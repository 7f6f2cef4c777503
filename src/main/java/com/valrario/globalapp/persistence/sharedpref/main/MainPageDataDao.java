/*
 * Stores home page data per user and device as JSON in the private "home_data" preferences, plus a
 * shared background cover and a per-user head value. Keys are built by concatenating the user id
 * with other text. saveCahceData and loadCacheData must therefore produce the same id and device
 * strings for a saved page to be found again.
 */
package com.valrario.globalapp.persistence.sharedpref.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.base.cache.ICacheDao;
import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.globalapp.transport.http.model.response.home.HomeData;

import java.util.HashMap;

public class MainPageDataDao extends BaseSharedPrefDao implements ICacheDao<HomeData> {
    private Context mContext;

    public MainPageDataDao(Context context) {
        this.mContext = context;
        mSharePre = this.mContext.getSharedPreferences("home_data", Context.MODE_PRIVATE);
    }

    @Override
    public HomeData loadCacheData(HashMap<String, String> params) {
        String userId = params.get("userid");
        String imei = params.get("imei");

        TypeToken<HomeData> typeToken = new TypeToken<HomeData>() {
        };
        // The key is userid + imei + "-home_data": userid 42 and imei A1 give 42A1-home_data. A
        // missing param concatenates as the text null.
        return loadData(mSharePre.getString(userId + imei + "-home_data", ""), typeToken);
    }

    @Override
    public void saveCahceData(HomeData data) {
        String json = JsonUtil.toJson(data, new TypeToken<HomeData>() {
        });
        SharedPreferences.Editor edit = mSharePre.edit();
        // The key is the user id and the data's own default device: the first answer arrives
        // before UserSession.imei is set, and loadCacheData looks up the device the answer named.
        edit.putString(UserSession.getInstance().getUserId()
                + (data.getDefaultDevice() == null ? "" : data.getDefaultDevice()) + "-home_data", json);
        edit.apply();
    }

    /**
     * The cover key has no user id, so every user of this preferences file shares one value.
     */
    public void saveBgCover(String cover) {
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString("main_cover", cover);
        edit.apply();
    }

    public String getBgCover() {
        return mSharePre.getString("main_cover", "");
    }

    /**
     * The key prefix comes from the current UserSession, so getUserHead reads this value back only
     * under the same user id. Absent values read as "".
     */
    public void saveUserHead(String head) {
        String userId = UserSession.getInstance().getUserId();
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString(userId + "main_page_head", head);
        edit.apply();
    }

    public String getUserHead() {
        String userId = UserSession.getInstance().getUserId();
        return mSharePre.getString(userId + "main_page_head", "");
    }
}
