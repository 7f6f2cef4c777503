/*
 * One shared UserSession object holds the signed-in user's profile. The static fields are flags
 * and values that any screen reads or sets directly, without going through that object.
 */
package com.valrario.globalapp.application;

import android.graphics.Bitmap;

/**
 * The signed-in user of this process and the app-wide flags the screens share.
 */
public class UserSession {

    /**
     * Created when the class loads, so getInstance and getCurrent always return this same object
     * and never null.
     */
    private static UserSession sInstance = new UserSession();

    /**
     * Static fields are shared across the process. All start false, 0 or null except isNormalUser
     * (true) and imei and deviceEsn (empty strings).
     */
    public static boolean splashShown;
    public static boolean loggedIn;
    public static boolean sessionActive;
    public static boolean isNormalUser = true;
    public static boolean hasExperienceBorrow;
    public static boolean hasAppAction;
    public static boolean isChatOpen;
    public static boolean isMessageCenterShowing;
    public static boolean sIsBikeMapShowing;
    public static boolean sIsWarningShowing;
    public static boolean isPaused;
    public static boolean isStopped;
    public static int startedScreens;
    public static boolean resumedOnce;
    public static boolean refreshRequired;
    public static boolean photoChanged;
    public static boolean deviceBound;
    public static boolean deviceUnbound;
    public static boolean hasDefaultDevice;
    public static int appUpdateState;
    public static String imei = "";
    public static String deviceEsn = "";
    public static String photo;
    public static Bitmap blurredBackground;

    /**
     * Per-user fields. MainApp fills them at start from stored data, leaving an int at 0 when its
     * value is missing or not a whole number.
     */
    private String userId;
    private String nickname;
    private String phone;
    private String gender;
    private int height;
    private int weight;
    private int birthday;
    private String signature;

    public static UserSession getInstance() {
        return sInstance;
    }

    public static UserSession getCurrent() {
        return sInstance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Writes the static photo field, so the photo belongs to the class rather than to this object,
     * unlike the values the other setters store.
     */
    public void setPhoto(String photo) {
        UserSession.photo = photo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
