package com.valrario.globalapp.transport.ble.util;

import android.content.Context;

import com.valrario.globalapp.ui.main.MainFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the BLE sync: the phone's BLE support, the auth commands of the bike, the phone's
 * time zone and the texts of the last sync time.
 */
public class BleConnectUtils {

    private BleConnectUtils() {
    }

    /**
     * False, after showing the no_ble message, when the phone has no Bluetooth Low Energy (the
     * home screen's check, MainFragment.ensureBLEExists).
     */
    public static boolean ensureBLEExists(Context context) {
        return MainFragment.ensureBLEExists(context);
    }

    /**
     * 鉴权指令: header 5B 09 00 08 01 01, the auth code, then "]".
     */
    public static String getAuthCode(String code) {
        return command((byte) 0x09, code);
    }

    /**
     * 用户绑设备: header 5B 08 00 08 01 01, the auth code, then "]". Sent when the bike answers the
     * auth command with 2 (not bound yet).
     */
    public static String setAuthCode(String code) {
        return command((byte) 0x08, code);
    }

    private static String command(byte cmd, String code) {
        // All header bytes are below 0x80, so each becomes one char.
        byte[] header = new byte[] { 0x5b, cmd, 0x00, 0x08, 0x01, 0x01 };
        String command = new String(header);
        command += code;
        command += "]";
        return command;
    }

    /**
     * Raw offset of the phone's time zone in whole minutes, without daylight saving: UTC+8 gives
     * "480", UTC-3:30 gives "-210".
     */
    public static String getSystemTimeZone() {
        int diff = TimeZone.getDefault().getRawOffset();
        return String.valueOf(diff / 60000);
    }

    /**
     * Whether the time given as epoch milliseconds text falls on today's date.
     */
    public static boolean isToday(String msString) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(Long.valueOf(msString));
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** A time of today, "HH:mm". */
    public static String getTimeToday(long ms) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    /** A time of another day, "yyyy-MM-dd HH:mm". */
    public static String getTimeOtherDay(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }
}
