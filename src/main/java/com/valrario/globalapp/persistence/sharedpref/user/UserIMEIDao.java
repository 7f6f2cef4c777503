/*
 * Keeps one value, the device imei, under a single key in the user_imei preferences file, through
 * the text helpers of BaseSharedPrefDao.
 */
package com.valrario.globalapp.persistence.sharedpref.user;

import android.content.Context;

import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;

/**
 * The imei of the user's current device.
 */
public class UserIMEIDao extends BaseSharedPrefDao {

    private static final String IMEI = "imei";

    public UserIMEIDao(Context context) {
        mSharePre = context.getSharedPreferences("user_imei", Context.MODE_PRIVATE);
    }

    public void saveImei(String imei) {
        saveData(IMEI, imei);
    }

    public String getImei() {
        return getData(IMEI);
    }
}
