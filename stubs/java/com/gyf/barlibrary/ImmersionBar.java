// Stand-in of ImmersionBar (com.gyf.barlibrary, not served by Maven Central): a small working
// replacement that sets the status bar colour and font, full screen, hidden bars, the soft input
// mode and fits-system-windows on the activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class ImmersionBar {
    private final Activity mActivity;
    private BarParams mBarParams = new BarParams();

    /** The settings collected until init() applies them. */
    public static class BarParams {
        public int statusBarColor = android.R.color.transparent;
        public boolean darkFont;
        public boolean fullScreen;
        public BarHide barHide;
        public boolean fits;
        public boolean keyboardEnable;
        public int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each call here builds a new bar, whereas ImmersionBar reuses one bar per activity, so
     * settings from an earlier with() do not carry over.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public BarParams getBarParams() {
        return mBarParams;
    }

    public ImmersionBar reset() {
        mBarParams = new BarParams();
        return this;
    }

    public ImmersionBar fullScreen(boolean fullScreen) {
        mBarParams.fullScreen = fullScreen;
        return this;
    }

    /** A colour resource. */
    public ImmersionBar statusBarColor(int colorRes) {
        mBarParams.statusBarColor = colorRes;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        mBarParams.keyboardEnable = enable;
        mBarParams.keyboardMode = keyboardMode;
        return this;
    }

    /**
     * alpha is ignored here; ImmersionBar uses it to tint the status bar where a dark font is not
     * supported.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        mBarParams.darkFont = darkFont;
        return this;
    }

    /** A colour resource; only Flyme OS reads it, so it is not kept. */
    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) {
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mBarParams.fits = fits;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        mBarParams.barHide = barHide;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mBarParams.fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        boolean hideBars = mBarParams.barHide == BarHide.FLAG_HIDE_BAR;
        if (hideBars) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (mBarParams.darkFont && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        if (hideBars) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mBarParams.fullScreen ? android.graphics.Color.TRANSPARENT
                : ContextCompat.getColor(mActivity, mBarParams.statusBarColor));
        if (mBarParams.keyboardEnable) {
            window.setSoftInputMode(mBarParams.keyboardMode);
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mBarParams.fits);
        }
    }

    /**
     * Empty here, whereas ImmersionBar's destroy releases the state it kept for the activity.
     */
    public void destroy() {
    }
}
