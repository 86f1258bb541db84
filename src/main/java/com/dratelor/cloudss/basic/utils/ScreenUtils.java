/*
 * Holds the display size in pixels as read by init; both stay 0 before init and are not refreshed
 * on rotation.
 */
package com.dratelor.cloudss.basic.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size, read once at start.
 */
public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
