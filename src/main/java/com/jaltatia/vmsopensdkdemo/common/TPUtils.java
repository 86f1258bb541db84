/*
 * Stateless static helpers for the demo screens. Preferences are read from and written to one
 * private file, dp values are turned into pixels with rounding, and seconds are split into hour,
 * minute and second parts that the time labels use.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jaltatia.vmsopensdkdemo.Add.AutoDiscoverDeviceActivity;

import java.util.Locale;

/**
 * Demo helpers: orientation, saved preferences (file {@link #PREF_NAME}), sizes and time texts.
 */
public class TPUtils {

    public static final String PREF_NAME = "vms_opensdk_demo";

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible at once to getString.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /** dp to px by the system display, for sizes fixed before any context exists */
    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** {width, height} in px of the display */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** seconds to {hours, minutes, seconds} */
    public static long[] getTimeFormat(long seconds) {
        // Hours are not capped at 24: 90061 seconds gives {25, 1, 1}.
        return new long[]{seconds / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** the time from start to end (seconds) as HH:mm:ss */
    public static String getDuration(Context context, long start, long end) {
        // Start 100 and end 3761 give 3661 seconds, formatted as 01:01:01; more than 99 hours
        // widens the first field.
        long[] t = getTimeFormat(end - start);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", t[0], t[1], t[2]);
    }

    public static String getWifiIPAddress(Context context) {
        return AutoDiscoverDeviceActivity.getWifiIPAddress(context);
    }
}
