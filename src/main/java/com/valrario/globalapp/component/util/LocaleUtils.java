/*
 * Gathers app-wide helpers for screens: hiding the soft keyboard, reading the device language and
 * manifest meta-data, checking foreground state and external storage, turning server codes into
 * messages, pulling a link out of text, logging out to the login screen, and cropping and blurring
 * images. The crop helpers share one output file: cropImage asks the crop screen to write there,
 * and whoever handles REQUEST_CROP reads it back through getCroppedImagePath. gotoLogin clears the
 * stored login and the session flag before the app's exitApp runs and the login screen opens.
 */
package com.valrario.globalapp.component.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valrario.globalapp.application.MainApp;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Locale, keyboard, app-level navigation and photo-crop helpers.
 */
public class LocaleUtils {

    /** Request code the crop result comes back with. */
    public static final int REQUEST_CROP = 103;

    /**
     * Matches http or https followed by the listed URL characters only, so a space, comma or
     * parenthesis ends the link.
     */
    private static final Pattern URL = Pattern.compile("https?://[\\w\\-./?%&=#:~+]+");

    public static void hideKeyboard(Context context, View view) {
        // With no view given, the activity's focused view supplies the window token; with neither,
        // nothing is hidden.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getLanguage(Context context) {
        // Only the language code is compared, so isChinese and isEnglish ignore the country part
        // of the locale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isChinese(Context context) {
        return Locale.CHINESE.getLanguage().equals(getLanguage(context));
    }

    public static boolean isEnglish(Context context) {
        return Locale.ENGLISH.getLanguage().equals(getLanguage(context));
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key and an unknown package all give "", so
            // callers cannot tell absence from an empty value.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked; any importance other than
            // foreground gives false, and no matching process gives false too.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * The message shown for a server code: the request's own error text, else the code's
     * description.
     */
    public static String getErrorMessage(Context context, int code, int strId) {
        // A positive string id wins over the code; otherwise the first ErrorCode with a matching
        // code gives its description, and an unknown code gives "".
        if (strId > 0) {
            return context.getString(strId);
        }
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode.getDesc();
            }
        }
        return "";
    }

    /** The first link in a text, or "" when it has none. */
    public static String extractUrl(String text) {
        // Null text is matched as empty, so it gives "" rather than throwing.
        Matcher matcher = URL.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : "";
    }

    public static void exitApp(Activity activity) {
        ((MainApp) activity.getApplication()).exitApp();
    }

    /** Forgets the stored login, closes every screen and opens the login screen. */
    public static void gotoLogin(MainApp app, Activity activity) {
        // Stored login and the session flag are cleared first; the new-task and clear-task flags
        // then make the login screen the only activity in a fresh task.
        new UserLogInfoPref(app).clear();
        UserSession.loggedIn = false;
        app.exitApp();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static String getCroppedImagePath() {
        // One fixed file under external storage, so each crop overwrites the previous result.
        return new File(Environment.getExternalStorageDirectory(), "valrario/crop.jpg").getAbsolutePath();
    }

    /**
     * Opens the system crop screen for the image; the result comes back to the fragment with
     * REQUEST_CROP and the image at getCroppedImagePath(). aspect 1 crops a square.
     */
    public static void cropImage(Fragment fragment, Uri uri, int aspect) {
        File out = new File(getCroppedImagePath());
        // The folder may not exist yet, and the crop screen writes to this file through the output
        // extra.
        out.getParentFile().mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Any aspect other than 1 leaves the crop ratio free.
        if (aspect == 1) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // With return-data off and an output uri, the image comes back in the file rather than
        // inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * A soft copy of the part rect of the original, scaled to width x height: drawn small, then
     * stretched back, which blurs it.
     */
    public static Bitmap blurBitmap(int width, int height, Bitmap original, Rect rect) {
        // For width 400 and height 240 the rect is drawn, filtered, into a 50 x 30 bitmap and then
        // stretched back to 400 x 240; the detail lost on the way is the blur. Math.max(1, ...)
        // keeps sizes under 8 from asking for a zero-size bitmap.
        Bitmap small = Bitmap.createBitmap(Math.max(1, width / 8), Math.max(1, height / 8), Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(original, rect, new Rect(0, 0, small.getWidth(), small.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return Bitmap.createScaledBitmap(small, Math.max(1, width), Math.max(1, height), true);
    }
}
