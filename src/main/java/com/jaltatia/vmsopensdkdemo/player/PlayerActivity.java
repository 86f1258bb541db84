/*
 * Base activity for the live and playback screens. onCreate reads the device and mode from the
 * intent, builds the SDK player on the layout's view holder, runs the subclass hooks and then
 * calls play. Each player callback posts its work to a main-thread handler, where it updates the
 * shared flags mIsPlay, mIsPause, mIsRecord and mIsClear and redraws the controls. The toggle
 * methods flip a flag only when the player call returns 0. Rotation rebuilds the views and rebinds
 * the same player instead of recreating it.
 */
package com.jaltatia.vmsopensdkdemo.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdk.VMSSDKPlayer;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.TPOpenSDKController;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.common.TPViewUtils;

import java.io.File;
import java.util.Locale;

/**
 * Shared player screen: reads the device ("EXTRA_DEVICE") and "play_mode" (1 live, 2 playback),
 * creates the SDK player and plays at start-up.
 * Layout contract for subclasses: the player's view holder is a FrameLayout with id
 * {@code player_view_holder} inside a RelativeLayout; control views call {@link #doClick(View)}
 * through {@code android:onClick="doClick"}; the shared title bar ({@code @layout/title_bar}) is
 * wired here (left labelled 返回, closes).
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    public static final String EXTRA_PLAY_MODE = "play_mode";
    /**
     * The mode is passed to createRTSPPlayer; any value other than 2 goes through init rather than
     * initPlayback.
     */
    public static final int PLAY_MODE_PREVIEW = 1;
    public static final int PLAY_MODE_PLAYBACK = 2;
    /** quality code sent to the player: 1 clear, 0 fluent */
    public static final int QUALITY_CLEAR = 1;
    public static final int QUALITY_FLUENCY = 0;

    protected VMSSDKContext mSDKContext;
    protected VMSSDKDevice mDevice;
    protected VMSSDKPlayer mPlayer;
    protected ViewGroup mViewHolder;
    protected Handler mMainHandler;

    protected int mChannelId;
    protected String mStorageId;

    /**
     * Main-thread mirrors of the player state; updateBtnStatus reads mIsPlay to decide which
     * controls are enabled.
     */
    protected boolean mIsPlay;
    protected boolean mIsPause;
    protected boolean mIsSoundOn;
    protected boolean mIsClear;
    protected boolean mIsRecord;

    protected TextView mTitleCenter, mTitleRight;
    protected ImageView mPlayBtn, mSoundBtn, mQualityBtn, mOrientationBtn, mSnapshotBtn, mRecordBtn;
    protected ImageView mSnapShotView;
    protected TextView mTimeTv, mFlowTv, mRecordDurationTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initPlayer so callbacks from the player always have a handler to post to.
        mMainHandler = new Handler(Looper.getMainLooper());
        mDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        mSDKContext = VMSOpenSDK.getInstance().getSDKContext();

        // The layout must be set before the holder lookup, and the player must be built before
        // initData and initView, so subclasses can use mPlayer there.
        setContentView(getContentViewId());
        mViewHolder = findViewById(R.id.player_view_holder);
        initPlayer();
        initData();
        initView();
        initTitleBar();
        play();
    }

    protected int getContentViewId() {
        return R.layout.activity_preview;
    }

    protected void initData() {
    }

    /**
     * Subclasses look up their controls here, after each setContentView.
     */
    protected void initView() {
    }

    protected void initTitleBar() {
        // Lookups return null when a layout has no title bar, so each view is checked before use.
        TextView left = findViewById(R.id.title_bar_left_tv);
        if (left != null) {
            left.setText(R.string.title_bar_back);
            left.setOnClickListener(this);
        }
        mTitleCenter = findViewById(R.id.title_bar_center_tv);
        mTitleRight = findViewById(R.id.title_bar_right_tv);
        if (mTitleRight != null) {
            mTitleRight.setOnClickListener(this);
        }
        // The right label starts hidden; a subclass that uses it must show it after this runs.
        TPViewUtils.setVisible(mTitleRight, View.GONE);
    }

    private void initPlayer() {
        // A missing extra falls back to live view.
        int playMode = getIntent().getIntExtra(EXTRA_PLAY_MODE, PLAY_MODE_PREVIEW);
        mPlayer = mSDKContext.createRTSPPlayer(mDevice, playMode);
        // The holder must be set before init: the player's first view arrives while it starts.
        mPlayer.setViewHolder(mViewHolder);
        if (playMode == PLAY_MODE_PLAYBACK) {
            mPlayer.initPlayback(this, "");
        } else {
            mPlayer.init(this);
        }
        // Every callback returns 0 at once and captures its values in final locals for the
        // runnable posted to the main handler.
        mPlayer.setPlayerCallback(new VMSSDKPlayer.PlayerCallback() {
            @Override
            public int onPlayStatusChange(final int status, int needGetData) {
                // 2 playing, 1 paused, 0 stopped (also when a played-back segment ends), 3 failed
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 2 sets playing and 1 sets paused; 0 and 3 clear both flags, so
                        // every control except play turns off.
                        mIsPlay = status == 2;
                        mIsPause = status == 1;
                        updateBtnStatus();
                    }
                });
                return 0;
            }

            @Override
            public int onPlayTimeUpdate(final long timestamp) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayTimeChange(timestamp);
                    }
                });
                return 0;
            }

            @Override
            public int onDataRecv(TPByteArrayJNI array) {
                return 0;
            }

            @Override
            public int onDataStatistics(final long flow, double streamRate) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division truncates: a flow of 3000 shows as 2KB/s.
                        TPViewUtils.setText(mFlowTv, String.format(Locale.getDefault(), "%dKB/s", flow / 1024));
                    }
                });
                return 0;
            }

            @Override
            public int onRecordStatusChange(final int status, int type, String path) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any nonzero status counts as recording; on 0 the duration label is
                        // cleared so an old time does not linger.
                        mIsRecord = status != 0;
                        if (!mIsRecord) {
                            TPViewUtils.setText(mRecordDurationTv, "");
                        }
                        updateBtnStatus();
                    }
                });
                return 0;
            }

            @Override
            public int onRecordDurationUpdate(final long duration) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The duration is split like a count of seconds: 3725 shows as 01:02:05.
                        long[] t = TPUtils.getTimeFormat(duration);
                        TPViewUtils.setText(mRecordDurationTv, String.format(Locale.getDefault(), "%02d:%02d:%02d", t[0], t[1], t[2]));
                    }
                });
                return 0;
            }

            @Override
            public int onChangeQuality(final int videoQuality) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The quality the player reports overrides the local toggle; any value
                        // other than 1 counts as fluent.
                        mIsClear = videoQuality == QUALITY_CLEAR;
                        updateBtnStatus();
                    }
                });
                return 0;
            }

            @Override
            public int onSnapshot(int channelNo, final String fullFilePath) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSnapShotView != null) {
                            // The saved file is decoded and shown; the snapshot view is optional
                            // in the layout.
                            mSnapShotView.setImageBitmap(BitmapFactory.decodeFile(fullFilePath));
                        }
                        showToast("抓图成功");
                    }
                });
                return 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        doClick(v);
    }

    /**
     * Click target of the layouts' controls; the base closes on the title bar's back and turns the
     * screen on the orientation button.
     */
    public void doClick(View v) {
        int id = v.getId();
        // Both the title bar listener and the layout's onClick attributes end up here.
        if (id == R.id.title_bar_left_tv) {
            finish();
        } else if (id == R.id.player_orientation_btn) {
            // Requesting the opposite orientation leads to onConfigurationChanged, which swaps in
            // the layout for the new orientation.
            setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Redraws every control: play stays enabled, the others only while playing.
     */
    protected void updateBtnStatus() {
        // The array is built on each call so it picks up views that were reassigned after a
        // rotation.
        ImageView[] buttons = {mPlayBtn, mSoundBtn, mQualityBtn, mSnapshotBtn, mRecordBtn};
        for (ImageView button : buttons) {
            if (button != null) {
                updateBtnStatus(button, button == mPlayBtn || mIsPlay);
            }
        }
    }

    /**
     * Protected so subclasses can change icons as well as the enabled state.
     */
    protected void updateBtnStatus(ImageView imageView, boolean enable) {
        imageView.setEnabled(enable);
    }

    protected void play() {
        mIsPause = false;
    }

    protected void stop() {
        // Recording is stopped first, and its flag is cleared without waiting for
        // onRecordStatusChange.
        if (mIsRecord) {
            mPlayer.stopRecord();
            mIsRecord = false;
        }
        // The flags are set here right away instead of waiting for onPlayStatusChange, which may
        // set them again later.
        mPlayer.stop();
        mIsPlay = false;
        mIsPause = false;
        updateBtnStatus();
    }

    protected void pause() {
        mPlayer.pause();
        mIsPlay = false;
        mIsPause = true;
        updateBtnStatus();
    }

    protected void resume() {
        mPlayer.resume();
        mIsPlay = true;
        mIsPause = false;
        updateBtnStatus();
    }

    /**
     * Shows the played time (seconds) in the time label.
     */
    protected void onPlayTimeChange(long timestamp) {
        // The time is taken modulo one day, so a timestamp of 90061 shows as 01:01:01.
        long[] t = TPUtils.getTimeFormat(timestamp % (24 * 60 * 60));
        TPViewUtils.setText(mTimeTv, String.format(Locale.getDefault(), "%02d:%02d:%02d", t[0], t[1], t[2]));
    }

    protected void togglePlay() {
        if (mIsPlay) {
            stop();
        } else {
            play();
        }
    }

    protected void toggleSound() {
        // Only a return of 0 flips the flag, so after a failed call the flag still matches the
        // player.
        int ret = mIsSoundOn ? mPlayer.turnOffSound() : mPlayer.turnOnSound();
        if (ret == 0) {
            mIsSoundOn = !mIsSoundOn;
        }
    }

    protected void toggleQuality() {
        // Asks for the opposite of the current quality; on success the flag flips, and
        // onChangeQuality may set it again when the player reports.
        if (mPlayer.changeQuality(mIsClear ? QUALITY_FLUENCY : QUALITY_CLEAR) == 0) {
            mIsClear = !mIsClear;
        }
    }

    /**
     * Saves a picture of the stream as the device's cover, which the device list shows.
     */
    protected void snapShot() {
        // The folder is created first so the snapshot has somewhere to write; the picture is shown
        // later through onSnapshot.
        String path = TPOpenSDKController.getDeviceCover(mDevice.getID());
        new File(path).getParentFile().mkdirs();
        // A nonzero return reports failure at once; success is announced only later by onSnapshot.
        if (mPlayer.snapshot(path) != 0) {
            showToast("抓图失败");
        }
    }

    protected void toggleRecord() {
        if (mIsRecord) {
            if (mPlayer.stopRecord() == 0) {
                mIsRecord = false;
            }
        } else {
            File dir = new File(TPOpenSDKController.FILE_PATH);
            dir.mkdirs();
            // The name is record_<id>_<millis>.mp4, so repeated recordings of one device do not
            // share a file.
            String path = new File(dir, "record_" + mDevice.getID() + "_" + System.currentTimeMillis() + ".mp4").getPath();
            if (mPlayer.startRecord(path) == 0) {
                mIsRecord = true;
            }
        }
    }

    /**
     * The manifest keeps the activity across rotation: the layout of the new orientation is set,
     * its view holder given to the player, and bound again, in full screen when landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The order matters: layout, then holder, then rebinding the player, then the views and
        // title bar, then the control state from the flags that were kept.
        setContentView(getContentViewId());
        mViewHolder = findViewById(R.id.player_view_holder);
        mPlayer.setViewHolder(mViewHolder);
        initView();
        initTitleBar();
        updateBtnStatus();
        fullScreen(isLandscape());
    }

    @Override
    protected void onDestroy() {
        // stop runs before release so any recording is ended first; clearing mPlayer marks the
        // player as released.
        if (mPlayer != null) {
            stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Removing all posted runnables keeps queued callback work from touching views after
        // destroy.
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
