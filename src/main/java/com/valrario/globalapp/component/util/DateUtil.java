package com.valrario.globalapp.component.util;

import android.content.Context;

import com.valrario.globalapp.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens.
 */
public class DateUtil {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /** Dates travel as "yyyy-MM-dd"; a date-time ("yyyy-MM-dd HH:mm:ss") is read by its date part. */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** 1 to 12. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getYear(String date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(String date) {
        return toCalendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(String date) {
        return toCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isThisYear(String date) {
        return getYear(date) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The date in the locale's medium style, e.g. "Mar 5, 2017"; text that is not a date comes back as it is. */
    public static String formatDate(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
    }

    /** The month and year of a date, e.g. "March 2017". */
    public static String formatMonth(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(parsed);
    }

    /** A ride time in seconds as hours and minutes, e.g. 3900 gives "1:05". */
    public static String formatDuration(long seconds) {
        long minutes = Math.max(0, seconds) / 60;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /** A time "yyyy-MM-dd HH:mm:ss" (or a date) in milliseconds; 0 when it can't be read. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.trim()).getTime();
        } catch (ParseException e) {
            Date date = parseDate(time);
            return date == null ? 0 : date.getTime();
        }
    }

    /** How long ago a time was: minutes within the hour, hours within the day, else the date and time. */
    public static String formatTime(Context context, long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (ago >= 0 && ago < 60 * 60 * 1000L) {
            return context.getResources().getString(R.string.date_min, Math.max(1, ago / (60 * 1000L)));
        }
        if (ago >= 0 && ago < 24 * 60 * 60 * 1000L) {
            return context.getResources().getString(R.string.date_hour, ago / (60 * 60 * 1000L));
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    private static Date parseDate(String date) {
        if (date == null || date.trim().length() < 10) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(date.trim().substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today when the text is not a date. */
    private static Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = parseDate(date);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar;
    }
}
