/*
 * Holds values read once by init, plus constant strings for request parameters; until init runs,
 * the screen sizes are 0 and the version is empty.
 */
package com.valrario.globalapp.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device and app values sent with every request, and screen sizes, read once at start.
 */
public class AppSettings {

    /**
     * Flags that other code sets and reads; needCheckVersion starts true, the other two start at
     * false and 0.
     */
    public static boolean needCheckVersion = true;
    public static boolean userLeaveHint;
    public static int remoteLoginFlag;

    private static String sAppVersion = "";
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sStatusBarHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it is absent,
        // and the height stays 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        sStatusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        try {
            sAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sAppVersion = "";
        }
    }

    public static String getAppId() {
        return "1";
    }

    public static String getSystem() {
        return "android";
    }

    public static String getSystemVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getDevice() {
        return String.valueOf(Build.MODEL);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAppType() {
        return "abroad";
    }

    public static String getAppVersion() {
        // versionName can be null, so the getter turns null into an empty string.
        return sAppVersion == null ? "" : sAppVersion;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }
}
