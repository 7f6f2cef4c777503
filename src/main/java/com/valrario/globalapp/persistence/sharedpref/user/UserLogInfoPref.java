/*
 * Wraps the user_log_info preferences file. Each value has its own key constant. Texts go through
 * getData and saveData of BaseSharedPrefDao, while the three process flags are read straight from
 * the preferences as ints. Instances keep no state of their own, and Android hands out one
 * SharedPreferences object per file name, so every instance sees the others' writes at once. clear
 * removes the session keys in a single edit.
 */
package com.valrario.globalapp.persistence.sharedpref.user;

import android.content.Context;

import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;

/**
 * The stored login: session tokens, user id, the registration steps done (process flags), the
 * last phone number and country code. Getters of texts never return null.
 */
public class UserLogInfoPref extends BaseSharedPrefDao {

    private static final String PASS_TOKEN = "pass_token";
    private static final String BIKE_TOKEN = "bike_token";
    private static final String EXPERIENCE_TOKEN = "experience_token";
    private static final String USER_ID = "user_id";
    private static final String PROCESS = "process";
    private static final String PROCESS1 = "process1";
    private static final String PROCESS2 = "process2";
    private static final String LAST_PHONE = "last_phone";
    private static final String COUNTRY_NO = "country_no";

    public UserLogInfoPref(Context context) {
        mSharePre = context.getSharedPreferences("user_log_info", Context.MODE_PRIVATE);
    }

    public String getLoginPassToken() {
        return getData(PASS_TOKEN);
    }

    public void setLoginPassToken(String token) {
        saveData(PASS_TOKEN, token);
    }

    public String getLoginBikeToken() {
        return getData(BIKE_TOKEN);
    }

    public void setLoginBikeToken(String token) {
        saveData(BIKE_TOKEN, token);
    }

    public String getExperienceToken() {
        return getData(EXPERIENCE_TOKEN);
    }

    public void setExperienceToken(String token) {
        saveData(EXPERIENCE_TOKEN, token);
    }

    public String getUserId() {
        return getData(USER_ID);
    }

    public void saveUserId(String userId) {
        saveData(USER_ID, userId);
    }

    /**
     * getInt with default 0 means a flag never set reads as 0; SharedPreferences throws
     * ClassCastException when the value under the key is not an int, so the matching setters have
     * to keep storing ints.
     */
    public int getProcess() {
        return mSharePre.getInt(PROCESS, 0);
    }

    public void setProcess(int process) {
        saveData(PROCESS, process);
    }

    public int getProcess1() {
        return mSharePre.getInt(PROCESS1, 0);
    }

    public void setProcess1(int process) {
        saveData(PROCESS1, process);
    }

    public int getProcess2() {
        return mSharePre.getInt(PROCESS2, 0);
    }

    public void setProcess2(int process) {
        saveData(PROCESS2, process);
    }

    public String getLastPhoneNum() {
        return getData(LAST_PHONE);
    }

    public void setLastPhoneNum(String phone) {
        saveData(LAST_PHONE, phone);
    }

    public String getCountryNo() {
        return getData(COUNTRY_NO);
    }

    public void saveCountryNo(String countryNo) {
        saveData(COUNTRY_NO, countryNo);
    }

    /** Forgets the login (the last phone number and country code stay for the next login). */
    public void clear() {
        // All removals go into one edit, and commit writes them to storage before returning, so a
        // later reader never sees some session keys gone and others still there.
        mSharePre.edit().remove(PASS_TOKEN).remove(BIKE_TOKEN).remove(EXPERIENCE_TOKEN).remove(USER_ID)
                .remove(PROCESS).remove(PROCESS1).remove(PROCESS2).commit();
    }
}
