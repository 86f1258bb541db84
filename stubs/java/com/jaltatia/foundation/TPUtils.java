// Stand-in of the VMS SDK's foundation library: TPUtils, the members the demo calls (sizes, selectors).
package com.jaltatia.foundation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class TPUtils {

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width and height of the application area, in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Width and height of the whole display, system bars included, in pixels. */
    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** A selector of the given pictures by state; a null picture leaves its state out. */
    public static Drawable getRectangularSelector(Drawable normal, Drawable pressed, Drawable disabled, Drawable selected) {
        StateListDrawable selector = new StateListDrawable();
        if (disabled != null) {
            selector.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (pressed != null) {
            selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            selector.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            selector.addState(new int[]{}, normal);
        }
        return selector;
    }
}
