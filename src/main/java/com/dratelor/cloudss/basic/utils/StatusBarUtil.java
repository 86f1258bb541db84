/*
 * Makes an activity's status bar white. On Android 6 and later it ORs the light-status-bar flag
 * into the decor's existing flags, so icons turn dark without clearing other system UI flags;
 * below 6 only the colour changes.
 */
package com.dratelor.cloudss.basic.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarUtil {
    /**
     * White status bar; from Android 6 on, with dark icons.
     */
    public static void setLightStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
