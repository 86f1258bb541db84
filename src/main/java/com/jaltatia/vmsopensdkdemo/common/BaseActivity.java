/*
 * Base screen for the demo: it obtains the SDK context, styles the status bar through
 * ImmersionBar, and shows a loading dialog shared by overlapping requests. mSDKCtx is set in
 * onCreate when storage read permission is already held, otherwise only once
 * onRequestPermissionsResult sees it granted. Subclasses cannot rely on it before then.
 * showLoading and dismissLoading keep a counter: only the first show displays the dialog, and only
 * the dismiss that brings the count to zero or below starts closing it. Subclasses change bar
 * color, font and window fitting by overriding the protected hook methods.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdkdemo.R;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /** 屏幕沉浸式Bar */
    private ImmersionBar mImmersionBar;
    /** Loading Dialog */
    private LoadingDialog mLoadingDialog;
    /** 正在转圈的loading 展示数目 */
    protected int mLoadingCount = 0;

    protected VMSSDKContext mSDKCtx;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one onCreate uses. Only the first grant result, for read storage,
        // is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用READ_EXTERNAL_STORAGE
                mSDKCtx = VMSOpenSDK.getInstance().getSDKContext();
                mSDKCtx.enableAsyncCall();
                //设置RequestID由底层生成机制
                mSDKCtx.genRequestID();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK context is taken, as in onRequestPermissionsResult, at once only if storage read
        // permission is already held. Otherwise it is set there.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            mSDKCtx = VMSOpenSDK.getInstance().getSDKContext();
            mSDKCtx.enableAsyncCall();
            mSDKCtx.genRequestID();
        }

        mLoadingCount = 0;

        initImmersionBar();
    }

    /**
     * On a repeat call the existing bar is reset before the same settings are applied again.
     * fullScreen(false) relies on this to undo full-screen mode.
     */
    private void initImmersionBar() {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
        } else {
            mImmersionBar.reset();
        }
        // Color, dark-font choice and window fitting come from the overridable hooks, so
        // subclasses change the bar without editing this chain.
        mImmersionBar.fullScreen(false)
                .statusBarColor(statusBarColor())
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .statusBarDarkFont(needDarkFont(), 0.4f)
                .flymeOSStatusBarFontColor(flymeOSStatusBarFontColor())
                .fitsSystemWindows(isFitSystemWindows())
                .init();
    }

    /**
     * 子类可重写该方法，设置状态栏背景色
     */
    protected int statusBarColor() {
        return R.color.white;
    }

    /**
     * 子类可重写该方法，设置flyme OS 状态栏字体颜色
     */
    protected int flymeOSStatusBarFontColor() {
        return R.color.black;
    }

    /**
     * 全屏显示隐藏状态栏
     */
    protected void fullScreen(boolean enable) {
        // Enabling clears window fitting on the content children and hides the bars, but the bars
        // are touched only if initImmersionBar has already built the bar with its params.
        // Disabling restores the hook's value and rebuilds the normal bar.
        if (enable) {
            setFitsSystemWindows(this, false);
            if (mImmersionBar != null && mImmersionBar.getBarParams() != null) {
                mImmersionBar.reset().fullScreen(true)
                        .hideBar(BarHide.FLAG_HIDE_BAR)
                        .fitsSystemWindows(false)
                        .init();
            }
        } else {
            setFitsSystemWindows(this, isFitSystemWindows());
            initImmersionBar();
        }
    }

    /**
     * 关键代码
     * 通过动态设置 fitsSystemWindows，使 ImmersionBar 能够适应不同机型和版本
     */
    private void setFitsSystemWindows(Activity activity, boolean fitsSystemWindows) {
        // Only direct ViewGroup children of the content frame are changed, and clipToPadding is
        // set to the same value as fitsSystemWindows.
        ViewGroup contentViewGroup = activity.findViewById(android.R.id.content);
        // 给 ImmersionBar 处理的 ViewGroup 设置 fitsSystemWindows 及 clipToPadding
        int childCount = contentViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = contentViewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(fitsSystemWindows);
                ((ViewGroup) childView).setClipToPadding(fitsSystemWindows);
            }
        }
    }

    /**
     * 是否是横屏
     */
    protected boolean isLandscape() {
        return TPUtils.isLandscape(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mImmersionBar is created in onCreate, so this expects onCreate to have reached
        // initImmersionBar.
        mImmersionBar.destroy();
    }


    public void showLoading(String content) {
        mLoadingCount++;
        // Only the first of several overlapping calls shows the dialog; later calls just count, so
        // their content text is ignored. For example, two requests in flight give a count of 2 and
        // one visible dialog.
        if (mLoadingCount > 1) {
            return;
        }
        // The dialog fragment is created once and reused, with only its text updated on later
        // shows.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.newInstance(content);
        } else {
            mLoadingDialog.setLoadingTv(content);
        }

        // isAdded avoids showing a fragment that is already attached. DIALOG_SHOW is the static
        // flag that the dismiss worker polls.
        if (!mLoadingDialog.isAdded()) {
            mLoadingDialog.show(getFragmentManager(), LoadingDialog.TAG);
            LoadingDialog.DIALOG_SHOW = true;
        }
    }

    public void dismissLoading() {
        // For example, with a count of 2 the first call leaves 1 and returns; the second reaches 0
        // and starts the dismiss. A count already at or below 0 also dismisses.
        mLoadingCount--;
        if (mLoadingCount > 0) {
            return;
        }

        //使用Handler post 方法处理dismiss
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker keeps checking until a posted runnable clears DIALOG_SHOW on the
                // handler's thread, or the activity finishes, taking its dialog with it.
                while (LoadingDialog.DIALOG_SHOW && !BaseActivity.this.isFinishing()) {
                    //如果Dialog没有dismiss并且Activity没有finish，则在主线程关闭Dialog
                    final LoadingDialog loadingDialog = mLoadingDialog;
                    if (loadingDialog != null
                            && !loadingDialog.isRemoving()
                            && !BaseActivity.this.isFinishing()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.DIALOG_SHOW = false;
                                // dismissAllowingStateLoss lets the dismiss go through even after
                                // the activity's state has been saved.
                                loadingDialog.dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据SDK错误码显示对应的提示信息
     * @param code 错误码
     */
    public void showToast(int code) {
        // Maps SDK error codes 0 through -13 to fixed messages. Any other code, whether positive
        // or below -13, shows the unknown-error text.
        String msg;
        switch (code) {
            case 0:
                msg = "操作成功";
                break;
            case -1:
                msg = "通用错误";
                break;
            case -2:
                msg = "操作超时";
                break;
            case -3:
                msg = "网络错误";
                break;
            case -4:
                msg = "暂未实现";
                break;
            case -5:
                msg = "暂不支持";
                break;
            case -6:
                msg = "未找到设备";
                break;
            case -7:
                msg = "权限问题";
                break;
            case -8:
                msg = "操作被拒绝";
                break;
            case -9:
                msg = "操作取消";
                break;
            case -10:
                msg = "远程错误";
                break;
            case -11:
                msg = "该操作尚未完成，需要再操作一遍";
                break;
            case -12:
                msg = "执行退出";
                break;
            case -13:
                msg = "认证失败";
                break;
            default:
                msg = "未知错误";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 子类可重写该方法，决定是否支持通过顶部padding的方式预留出系统状态栏
     */
    protected boolean isFitSystemWindows() {
        // Returning true makes the content reserve space for the status bar. Both initImmersionBar
        // and fullScreen(false) read this value.
        return true;
    }

    /**
     * 子类可重写该方法，用于判断当前页面是否需要状态栏深色字体
     */
    protected boolean needDarkFont() {
        return true;
    }
}
