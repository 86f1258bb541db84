/*
 * Plays back a device's recorded video for one selected day, on a 24-hour time axis, a grid of
 * segments and a seek bar. initData zeroes the chosen date to midnight and asks for the device's
 * storages. The first storage's id feeds a video search for that day, and the results fill the
 * axis and the grid before the first segment is played. Picking a date searches again, tapping a
 * grid item plays that segment, dropping the axis plays from that point to mMaxEndTime, and
 * releasing the seek bar seeks inside the current segment. mStartTime, mEndTime and mEventType
 * hold the current run, and play() starts nothing unless they form a valid window.
 */
package com.jaltatia.vmsopensdkdemo.player;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKSearchVideoResult;
import com.jaltatia.vmsopensdk.bean.VMSSDKStorage;
import com.jaltatia.vmsopensdk.bean.VMSSDKStorageList;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.common.TPViewUtils;
import com.jaltatia.vmsopensdkdemo.widget.TimeAxisLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 配置全局变量
 * 设置播控按钮
 * 选择起始时间
 */
public class PlaybackActivity extends PlayerActivity implements TimeAxisLayout.IOnTimeChangedListener {
    /**
     * Zone of mCalendar; the other calendars here name "GMT+8" directly, so the date and the
     * seconds-in-day values agree only while this stays the same zone.
     */
    public static final String DEFAULT_TIME_ZONE = "GMT+8";

    private int mClientId;
    /**
     * Null means no segment is chosen yet; isVideoSelected() then blocks play().
     */
    private int[] mEventType; //录像事件类型
    private long mStartTime; //当前播放段的起始时间（秒）
    private long mEndTime; //当前播放段的结束时间（秒）
    private Calendar mCalendar; //所选日期
    private TextView mDateTv; //TextView 标注日期

    private DatePickerDialog mDatePickerDialog;

    private RecyclerView mVideoRecyclerView;
    private VideoAdapter mAdapter;

    private List<VMSSDKSearchVideoResult> mSearchVideoList;

    private double mSpeedRate; //播放速率

    /**
     * Epoch seconds, or -1 until initData sets it to the selected day's midnight.
     */
    private long mPlaybackTime; //当前播放进度

    /**
     * Epoch seconds; -1 means no search has set it yet, or the last one found nothing.
     */
    private long mMaxEndTime; //当前时间轴的现存录像段落的最大结束时间

    /**
     * Seconds in day. onPlayTimeChange moves the axis only at or past this value, and -1 lets
     * every time through.
     */
    private int mUpdateTimeAxisThreshold; //根据每次用户拖动操作后，重设时间轴的阈值

    private TimeAxisLayout mTimeAxisLayout; //表示可以查看24小时回放数据的UI控件（时间轴）
    private TextView mTimeStampTv; //显示当前哪个时间点
    private SeekBar mSeekBar;
    private TextView mStartTimeTv; // 起始时间 SeekBar
    private TextView mDurationTv; // 持续时间 SeekBar
    /**
     * Last seek-bar position in seconds from mStartTime; it is restored when initView binds a new
     * seek bar and used as the seek offset.
     */
    private int mProgress;

    private static final int GRID_VIEW_SPAN_COUNT = 3;

    /**
     * Packs the device and the playback mode as intent extras for the new activity.
     */
    public static void startActivity(Context context, VMSSDKDevice device) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra("play_mode", PLAY_MODE_PLAYBACK);
        context.startActivity(intent);
    }

    /**
     * MIN_VALUE/MAX_VALUE with a null event type still leave isVideoSelected() false, so nothing
     * plays before a segment is chosen.
     */
    public PlaybackActivity() {
        mClientId = -1;
        mEventType = null;
        mStartTime = Long.MIN_VALUE;
        mEndTime = Long.MAX_VALUE;
        mCalendar = new GregorianCalendar(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        mSearchVideoList = new ArrayList<>();
        mSpeedRate = 1;
        mPlaybackTime = -1;
        mMaxEndTime = -1;
        mUpdateTimeAxisThreshold = -1;
    }

    @Override
    public void doClick(View view) {
        super.doClick(view);
        int id = view.getId();
        if (id == R.id.title_bar_left_tv) {
            Log.d("============", "=============doClick: "); //调试记录
            finish();
        } else if (id == R.id.player_play_btn) { //播放/暂停键
            // Playing pauses, paused resumes, and any other state starts a fresh play().
            if (mIsPlay) {
                pause();
            } else if (mIsPause) {
                resume();
            } else {
                play();
            }
        } else if (id == R.id.player_date_pick_tv) { //点击日期trigger datepick弹出窗口
            if (mDatePickerDialog != null && !mDatePickerDialog.isShowing()) {
                mDatePickerDialog.show();
            }
        } else if (id == R.id.player_speed_btn) { //点击倍速键1X，2X，4X，8X，16X循环
            // Cycles 1→2→4→8→16→1; any other rate is left unchanged but is still sent to the
            // player.
            if (mSpeedRate == 1) {
                mSpeedRate = 2;
            } else if (mSpeedRate == 2) {
                mSpeedRate = 4;
            } else if (mSpeedRate == 4) {
                mSpeedRate = 8;
            } else if (mSpeedRate == 8) {
                mSpeedRate = 16;
            } else if (mSpeedRate == 16) {
                mSpeedRate = 1;
            }
            mPlayer.setSpeed((int) mSpeedRate);
        }
        // Redraws the tapped icon as enabled, so it shows the new speed or play state.
        if (view instanceof ImageView) {
            updateBtnStatus((ImageView) view, true);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Only channel 0 is played.
        mChannelId = 0;
        setDefaultDayTime(mCalendar); //将日期置为当天零点
        // Kept if already set, so a value recorded earlier is not overwritten with midnight.
        if (mPlaybackTime == -1) {
            mPlaybackTime = mCalendar.getTimeInMillis() / 1000; //getTimeInMillis()返回当前日历时间(毫秒数）
        }

        reqStorages(); //获取存储设备

        // DatePickerDialog(Context) needs API 24; below it the date cannot be changed and stays
        // today.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDatePickerDialog = new DatePickerDialog(this); //日期弹窗
            mDatePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Log.d("TAG", "onDateSet: year = " + year + "; month = " + month + "; day = " + dayOfMonth);
                    // The old run is stopped before the search replaces the list and plays its
                    // first segment.
                    stop();
                    // DatePicker months start at 0, hence +1 for the label.
                    mDateTv.setText(String.format(getString(R.string.date_format), year, month + 1, dayOfMonth));
                    // Only the date fields change, so mCalendar stays at midnight and the search
                    // starts at that day's first second.
                    mCalendar.set(year, month, dayOfMonth);
                    reqSearchVideo();
                }
            });
        } else {
            Toast.makeText(this, "sdk version is lower than 24, cannot create dialog!", Toast.LENGTH_SHORT).show();
        }

        // initView gives this adapter to the grid; had initView run first, the grid would get a
        // null adapter.
        mAdapter = new VideoAdapter(this, mSearchVideoList, new VideoAdapter.OnItemClickListener() {
            @Override
            public void callback(int pos) {
                updateSeekBarWhenPlay(pos);
            }
        });
    }

    private void updateSeekBarWhenPlay(int pos) {
        System.out.println(" updateSeekBarWhenPlay :" + pos);
        // Also reached with pos 0 when a search returns nothing, which shows the "no recording"
        // toast.
        if (pos >= mSearchVideoList.size()) {
            Toast.makeText(this, "无录像", Toast.LENGTH_LONG).show();
        } else {
            stop();
            VMSSDKSearchVideoResult searchVideoResult = mSearchVideoList.get(pos);
            mStartTime = searchVideoResult.getStartTime();
            mEndTime = searchVideoResult.getEndTime();
            // Duration in seconds, split into the three fields of the label; 3600..5400 gives
            // 00:30:00.
            long[] times = TPUtils.getTimeFormat(mEndTime - mStartTime);
            mEventType = searchVideoResult.getVideoType();
            TPViewUtils.setText(mStartTimeTv, String.format(getString(R.string.time_format), 0, 0, 0));
            TPViewUtils.setText(mDurationTv, String.format(getString(R.string.time_format), times[0], times[1], times[2]));
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
                // Bar units are seconds from mStartTime; 3600..5400 gives max 1800, which
                // onPlayTimeChange checks before moving the bar.
                mSeekBar.setMax((int) (mEndTime - mStartTime));
            }
            // A segment chosen from the list lets the axis follow its playback again.
            resetTimeAxisThreshold();
            play();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_playback;
    }

    @Override
    protected void initView() {
        super.initView();

        // In landscape none of these views are bound, so the fields keep whatever an earlier
        // portrait pass set.
        if (TPUtils.isLandscape(this)) { //横屏状态下不执行
            return;
        }

        mTimeStampTv = findViewById(R.id.playback_time_stamp);

        // A layout bound earlier passes its zoom to the new one; a first bind uses 4.
        float playScale = 4f;
        if (mTimeAxisLayout != null) {
            playScale = mTimeAxisLayout.getZoomRation();
        }
        mTimeAxisLayout = findViewById(R.id.playback_time_axis_layout);
        mTimeAxisLayout.setIOnTimeChangedListener(this);
        mTimeAxisLayout.setZoomRatio(playScale);
        setTimeTextView(mTimeAxisLayout.getCurrentTime());

        mDateTv = findViewById(R.id.player_date_pick_tv);
        TPViewUtils.setText(mDateTv, String.format(getString(R.string.date_format), mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));

        mStartTimeTv = findViewById(R.id.player_seek_start_time_tv);
        mDurationTv = findViewById(R.id.player_seek_duration_tv);
        mSeekBar = findViewById(R.id.player_seek_bar);
        mSeekBar.setProgress(mProgress);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //标准seekbar的滑动机制
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // The progress is kept while playing or paused. Releasing the bar then seeks to
                // mStartTime + mProgress seconds.
                if (mIsPlay || mIsPause) {
                    mStartTimeTv.post(new Runnable() {
                        @Override
                        public void run() {
                            mStartTimeTv.setText(TPUtils.getDuration(PlaybackActivity.this, mStartTime, progress + mStartTime));
                        }
                    });
                    mProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks in absolute seconds: mStartTime 1000 and progress 30 go to 1030. Dragging
                // while stopped leaves mProgress unchanged, so the old offset is used.
                mPlayer.seek(mStartTime + mProgress);
            }
        });

        mPlayBtn = findViewById(R.id.player_play_btn);
        mOrientationBtn = findViewById(R.id.player_orientation_btn);

        mVideoRecyclerView = findViewById(R.id.player_video_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GRID_VIEW_SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        if (mVideoRecyclerView != null) {
            mVideoRecyclerView.setLayoutManager(gridLayoutManager);
            mVideoRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleCenter.setText(getString(R.string.playback));
    }

    /*
     * 根据播放状态和倍速更新按钮图标。可用时显示亮图标，否则锁定按钮并显示暗图标
     */
    @Override
    protected void updateBtnStatus(ImageView btn, boolean enable) {
        // With enable false the button is disabled and shows the dim icon.
        btn.setEnabled(enable);
        // While playing, the play button shows the pause icon, since a tap would pause.
        int id = btn.getId();
        if (id == R.id.player_play_btn) {
            if (mIsPlay) {
                btn.setImageResource(enable ? R.drawable.tabbar_pause : R.drawable.tabbar_pause_dis);
            } else {
                btn.setImageResource(enable ? R.drawable.tabbar_play : R.drawable.tabbar_play_dis);
            }

        } else if (id == R.id.player_speed_btn) {
            if (mSpeedRate == 1) {
                btn.setImageResource(enable ? R.drawable.playback_speed_1x_light : R.drawable.playback_speed_1x_dark_dis);
            } else if (mSpeedRate == 2) {
                btn.setImageResource(enable ? R.drawable.playback_speed_2x_light : R.drawable.playback_speed_2x_dark_dis);
            } else if (mSpeedRate == 4) {
                btn.setImageResource(enable ? R.drawable.playback_speed_4x_light : R.drawable.playback_speed_4x_dark_dis);
            } else if (mSpeedRate == 8) {
                btn.setImageResource(enable ? R.drawable.playback_speed_8x_light : R.drawable.playback_speed_8x_dark_dis);
            } else if (mSpeedRate == 16) {
                btn.setImageResource(enable ? R.drawable.playback_speed_16x_light : R.drawable.playback_speed_16x_dark_dis);
            }
        }
    }

    @Override
    protected void play() {
        System.out.println("进入play isVideoSelected()："+isVideoSelected());
        // The superclass runs first; this class only starts the stream when a valid window is set.
        super.play();
        if (isVideoSelected()) {
            mIsPlay = true;
            updateBtnStatus();
            // Plays mStartTime to mEndTime from the found storage, at the current rate truncated
            // to int.
            mPlayer.startPlaybackWithSpeedRate(mStorageId, mEventType, mStartTime, mEndTime, (int) mSpeedRate, 1);
        }
    }

    @Override
    protected void onPlayTimeChange(final long timestamp) {
        super.onPlayTimeChange(timestamp);

        // The seek bar follows playback only inside the segment its max was set for. The run that
        // onScrollEndTime starts from the dropped point to mMaxEndTime leaves it alone.
        if ((timestamp < mStartTime) || (timestamp > mEndTime) || (mSeekBar != null && mSeekBar.getMax() != mEndTime - mStartTime)) {
        } else {
            if (mSeekBar != null) {
                mSeekBar.setProgress((int) (timestamp - mStartTime));
            }
        }
        // Bounds of the selected date, 00:00:00 to 23:59:59 in GMT+8; times outside them leave the
        // axis and mPlaybackTime alone.
        Calendar start = getCalendarInGMT8(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar end = getCalendarInGMT8(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        long timeMills = timestamp * 1000;
        if (timeMills < start.getTimeInMillis()) {
            return;
        }
        if (timeMills > end.getTimeInMillis()) {
            return;
        }

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timeMills);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        mPlaybackTime = timestamp;

        // Seconds into the day, e.g. 10:00:05 gives 36005, the unit used by the axis and the
        // threshold.
        int time = hour * 60 * 60 + minute * 60 + second;
        // After an axis drop to 36000, frames at 35999 or earlier do not pull the axis back before
        // the drop point.
        if (time >= mUpdateTimeAxisThreshold && mTimeAxisLayout != null) {
            mTimeAxisLayout.setCurrentTime(time);
            setTimeTextView(mTimeAxisLayout.getCurrentTime());
        }
    }

    // 获取设备的存储列表，取第一个存储的ID后搜索录像
    private void reqStorages() {
        ArrayList<Long> devIds = new ArrayList<>();
        // The id must be a decimal number; Long.parseLong throws otherwise.
        devIds.add(Long.parseLong(mDevice.getID()));
        mSDKContext.reqGetStorageById(devIds, new VMSReqListener<List<VMSSDKStorageList>>() {
            @Override
            public int callBack(VMSSDKResponse<List<VMSSDKStorageList>> response) {

                Log.d("TAG", "reqGetStorageById" + response.toString());
                // Only the first storage of the first list is used; a non-zero code leaves
                // mStorageId unset and no search runs.
                if (response.getErrCode() == 0) {
                    List<VMSSDKStorage> storages = response.getData().get(0).getStorages();
                    mStorageId = String.valueOf(storages.get(0).getStorageDevId());
                    reqSearchVideo();
                }
                return 0;
            }
        });
    }

    // 搜索视频
    private void reqSearchVideo() {
        // Searches from the selected day's midnight in epoch seconds.
        mSDKContext.reqSearchVideo(mDevice.getID(), mStorageId, mCalendar.getTimeInMillis() / 1000, 0, 99, new VMSReqListener<List<VMSSDKSearchVideoResult>>() {
            @Override
            public int callBack(VMSSDKResponse<List<VMSSDKSearchVideoResult>> response) {
                Log.d("TAG", "reqSearchVideo" + response.toString() + ":" + mStorageId);
                if (response.getErrCode() == 0) {
                    // The list is shared with the adapter, so it is refilled in place instead of
                    // replaced.
                    mSearchVideoList.clear();
                    mSearchVideoList.addAll(response.getData());
                    mMaxEndTime = -1;
                    if (!mSearchVideoList.isEmpty()) {
                        // The last result's end time is taken as the maximum. An empty result
                        // leaves it at -1 ("not yet set"), as at start.
                        mMaxEndTime = mSearchVideoList.get(mSearchVideoList.size() - 1).getEndTime();
                    }
                    // View work is posted to mMainHandler; the axis is drawn, the grid refreshed,
                    // then the first segment is played or the toast shows.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTimeAxis(mSearchVideoList, true);

                            mAdapter.update(mSearchVideoList);

                            updateSeekBarWhenPlay(0);
                        }
                    });
                }
                return 0;
            }
        });
    }

    private boolean isVideoSelected() {
        // Needs an event type and a non-empty window; an axis drop with mMaxEndTime -1 fails the
        // second test.
        return (mEventType != null && mStartTime < mEndTime);
    }


    /**
     * Only the date is set; time-of-day fields keep the values from when the instance was made.
     */
    protected Calendar getCalendarInGMT8(int y, int m, int d) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.set(y, m, d);
        return calendar;
    }

    /**
     * 获取某时某分某秒在UTC+8时区的calendar
     */
    protected Calendar getCalendarInGMT8(int y, int m, int d, int h, int min, int s) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // The millisecond field is not cleared, so it keeps the creation instant's milliseconds.
        calendar.set(y, m, d, h, min, s);
        return calendar;
    }

    /**
     * 将时间置为当天零点
     */
    protected void setDefaultDayTime(Calendar cal) {
        // Midnight in the calendar's own zone, which is GMT+8 for every calendar passed here.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Only bit 0 of element 0 is tested; {3} gives true here and in the motion test.
     */
    public static boolean playbackEventContainsTiming(int[] recordType) {
        return recordType != null && recordType.length != 0 &&
                (recordType[0] & 1) != 0;
    }

    /**
     * Bit 1 of element 0; the {2,1} used by onScrollEndTime passes this test and fails the timing
     * one.
     */
    public static boolean playbackEventContainsMotionDetect(int[] recordType) {
        return recordType != null && recordType.length != 0 &&
                (recordType[0] & 2) != 0;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void onScale() {

    }

    @Override
    public void onScrollEndTime(int secondsInDay) {
        // Stops the axis from jumping back to frames before the drop point until a segment is
        // chosen again.
        mUpdateTimeAxisThreshold = secondsInDay;
        Log.d("TAG", "#### onScrollEndTime: mUpdateTimeAxisThreshold = " + mUpdateTimeAxisThreshold);
        setTimeTextView(secondsInDay);
        setDefaultDayTime(mCalendar);

        // Midnight plus the drop offset: 36000 on a day starting at M gives M+36000.
        mPlaybackTime = mCalendar.getTimeInMillis() / 1000 + secondsInDay;
        Log.d("TAG", "onScrollEndTime: calender = " + mPlaybackTime);
        // Stopped before the window changes, so the old stream does not run on with new bounds.
        stop();

        mStartTime = mPlaybackTime;
        mEventType = new int[]{
                2, 1
        };
        // The run goes from the dropped point to the end of the latest recording. If no search has
        // filled mMaxEndTime, or the last one found nothing, it is -1, so mStartTime is not below
        // mEndTime and play() starts nothing.
        mEndTime = mMaxEndTime;
        play();
    }

    @Override
    public void onScrollOverTime(int secondsInDay, boolean reset) {
        // Only a reset moves the threshold; plain scrolling just updates the label.
        if (reset) {
            mUpdateTimeAxisThreshold = secondsInDay;
        }
        setTimeTextView(secondsInDay);
    }

    private void updateTimeStamp(int secondsInDay) {
        // 3725 gives 62 minutes, so 01:02:05; values past 86400 show hours of 24 or more.
        int allMinutes = secondsInDay / 60;
        int h = allMinutes / 60;
        int m = allMinutes % 60;
        int s = secondsInDay % 60 % 60;
        TPViewUtils.setText(mTimeStampTv, String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s));
    }

    private void resetTimeAxisThreshold() {
        mUpdateTimeAxisThreshold = -1;
    }

    private void setTimeTextView(int secondsInDay) {
        // Negative values clamp to 0, showing 00:00:00.
        updateTimeStamp(Math.max(secondsInDay, 0));
    }

    private void updateTimeAxis(List<VMSSDKSearchVideoResult> timeList, boolean updateCurrentTime) {
        // In landscape the axis is not bound (see initView), so there is nothing to draw.
        if (mTimeAxisLayout == null) {
            return;
        }
        List<int[]> motionList = new ArrayList<>();
        List<int[]> normalList = new ArrayList<>();

        // Segment times are read in GMT+8 so they line up with seconds in day on the axis.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        for (VMSSDKSearchVideoResult result : timeList) {
            calendar.setTimeInMillis(result.getStartTime() * 1000);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            int startSecondsInDay = hour * 3600 + minute * 60 + second;

            // Midnight of the day the segment starts, compared with the selected midnight below.
            setDefaultDayTime(calendar); //取录像起始日的零点

            // 录像从所选日期之前开始时，起点置为0
            if (calendar.getTimeInMillis() < mCalendar.getTimeInMillis()) {
                startSecondsInDay = 0;
            }

            // The end is the start plus what runs from the later of the recording's start and the
            // selected midnight, so a segment crossing midnight ends past 86400. For example, 23:30
            // plus 3600 s gives 84600..88200; 23:30 the day before to 00:30 gives 0..1800.
            int endSecondsInDay = (int) (startSecondsInDay + (result.getEndTime() - Math.max(result.getStartTime(), mCalendar.getTimeInMillis() / 1000)));

            int[] type = result.getVideoType();
            // A segment with both bits goes only to the motion list; one with neither is logged
            // and not drawn.
            if (playbackEventContainsMotionDetect(type)) { //运动记录视频
                motionList.add(new int[]{startSecondsInDay, endSecondsInDay});
            } else if (playbackEventContainsTiming(type)) { //定时记录视频
                normalList.add(new int[]{startSecondsInDay, endSecondsInDay});
            } else {
                Log.d("**********", "type:" + type);
            }
        }

        Log.d("TAG", "!!! updateTimeAxis # motionList.size() = " + motionList.size() + "; normalList.size() = " + normalList.size());

        mTimeAxisLayout.updateStatus(TimeAxisLayout.Status.DATA);
        // Old bars are cleared even when the new result is empty, so a day with nothing shows a
        // blank axis.
        mTimeAxisLayout.clearRecordTimes();
        if (motionList.size() + normalList.size() != 0) {
            mTimeAxisLayout.setMotionDetectTimes(motionList);
            mTimeAxisLayout.setRecordTimes(normalList);
        }

        // 需要滚动到Current时间，规则如下：取最早的录像起点，没有录像时取12:00
        if (updateCurrentTime) {
            // Uses the first entry of each list as the earliest, falling back to 43200 (12:00);
            // motion from 3600 and no timed ones gives 3600.
            int currentPost = Math.min(motionList.size() > 0 ? motionList.get(0)[0] : 12 * 60 * 60,
                    normalList.size() > 0 ? normalList.get(0)[0] : 12 * 60 * 60);
            Log.d("TAG", "!!! updateTimeAxis # secondsInDay = " + currentPost);

            // Moves mPlaybackTime and the axis to that point without playing, and ignores the
            // threshold.
            mPlaybackTime = mCalendar.getTimeInMillis() / 1000 + currentPost;
            mTimeAxisLayout.setCurrentTime(currentPost);
        }
    }
}
