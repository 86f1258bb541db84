/*
 * Shows one day, seconds 0..86399, as a strip centred on mCurrentTime, scaled by mZoomRatio so the
 * full width covers 24 hours divided by the zoom. Playback moves the axis through setCurrentTime,
 * and touches move it the other way. onTouchEvent feeds every event to a ScaleGestureDetector for
 * pinch zoom and handles one-finger drags itself. The flags mTouching, mScrolling and mScaling
 * last one gesture, are reset on down, and decide whether playback may move the axis and which
 * listener calls are made.
 */
package com.jaltatia.vmsopensdkdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 24小时时间轴：中间的竖线标出当前时间，录像段（定时、移动侦测两种颜色）画在轴上。
 * 单指横向拖动改变时间，松手时报告所停的时间；双指缩放改变可见的时间跨度。
 */
public class TimeAxisLayout extends View {

    public enum Status {
        NONE, //未加载录像，只画刻度
        DATA  //已有搜索结果，画录像段
    }

    public interface IOnTimeChangedListener {
        void onScale();

        void onScaleEnd();

        /**
         * 拖动中的时间（当天秒数）；reset 为 true 表示这是一次新拖动的第一次报告
         */
        void onScrollOverTime(int secondsInDay, boolean reset);

        /**
         * 松手时的时间（当天秒数）
         */
        void onScrollEndTime(int secondsInDay);
    }

    private static final int SECONDS_OF_DAY = 24 * 60 * 60;
    private static final float MIN_ZOOM = 1f;  //整个宽度显示24小时
    private static final float MAX_ZOOM = 96f; //整个宽度显示15分钟
    /**
     * Tick spacings in seconds, from 5 minutes to 6 hours; onDraw takes the first whose labels
     * fit.
     */
    private static final int[] LABEL_STEPS = {300, 600, 1800, 3600, 7200, 14400, 21600};

    private static final int COLOR_BACKGROUND = 0xFFEEEEEE;
    private static final int COLOR_RECORD = 0xFF1E88E5;  //定时录像：蓝
    private static final int COLOR_MOTION = 0xFFFB8C00;  //移动侦测录像：橙
    private static final int COLOR_SCALE = 0xFF616161;
    private static final int COLOR_CURSOR = 0xFFE53935;

    /**
     * Each entry is {start, end} in seconds of the day.
     */
    private final List<int[]> mRecordTimes = new ArrayList<>();
    private final List<int[]> mMotionDetectTimes = new ArrayList<>();
    private Status mStatus = Status.NONE;
    private float mZoomRatio = MIN_ZOOM;
    private int mCurrentTime;
    private IOnTimeChangedListener mListener;

    private final Paint mRecordPaint = new Paint();
    private final Paint mMotionPaint = new Paint();
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint();
    private final float mDensity;
    private final int mTouchSlop;
    private final ScaleGestureDetector mScaleDetector;

    private boolean mTouching;   //手指按下中
    private boolean mScrolling;  //本次手势已开始拖动
    private boolean mScaling;    //本次手势是缩放（有过第二指）
    private float mDownX;
    private int mDownTime;

    public TimeAxisLayout(Context context) {
        this(context, null);
    }

    public TimeAxisLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRecordPaint.setColor(COLOR_RECORD);
        mMotionPaint.setColor(COLOR_MOTION);
        mScalePaint.setColor(COLOR_SCALE);
        mScalePaint.setStrokeWidth(mDensity);
        mScalePaint.setTextAlign(Paint.Align.CENTER);
        mScalePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mCursorPaint.setColor(COLOR_CURSOR);
        mCursorPaint.setStrokeWidth(2 * mDensity);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom multiplies, so successive pinch steps compound; setZoomRatio clamps the
                // product to 1..96.
                setZoomRatio(mZoomRatio * detector.getScaleFactor());
                if (mListener != null) {
                    mListener.onScale();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScaleEnd();
                }
            }
        });
    }

    public void setIOnTimeChangedListener(IOnTimeChangedListener listener) {
        mListener = listener;
    }

    public void setZoomRatio(float zoomRatio) {
        mZoomRatio = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomRatio));
        invalidate();
    }

    public float getZoomRation() {
        return mZoomRatio;
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * 播放进度移动时间轴；手指按在轴上时不动，免得和拖动相争
     */
    public void setCurrentTime(int secondsInDay) {
        if (mTouching) {
            return;
        }
        mCurrentTime = clampTime(secondsInDay);
        invalidate();
    }

    public void updateStatus(Status status) {
        mStatus = status;
        invalidate();
    }

    /**
     * 清除轴上所有录像段（定时和移动侦测）
     */
    public void clearRecordTimes() {
        mRecordTimes.clear();
        mMotionDetectTimes.clear();
        invalidate();
    }

    /**
     * The list is copied into this view's own list, though the int arrays inside stay shared with
     * the caller.
     */
    public void setMotionDetectTimes(List<int[]> times) {
        mMotionDetectTimes.clear();
        mMotionDetectTimes.addAll(times);
        invalidate();
    }

    public void setRecordTimes(List<int[]> times) {
        mRecordTimes.clear();
        mRecordTimes.addAll(times);
        invalidate();
    }

    /**
     * The upper bound is 86399, the last second of the day.
     */
    private static int clampTime(int seconds) {
        return Math.max(0, Math.min(SECONDS_OF_DAY - 1, seconds));
    }

    /**
     * Pixels per second of the day: a 1080 px wide view gives 0.0125 at zoom 1 and 1.2 at zoom 96.
     * The width floor of 1 keeps divisions by this value finite.
     */
    private float pxPerSecond() {
        return Math.max(getWidth(), 1) * mZoomRatio / SECONDS_OF_DAY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, down included, so it can follow a pinch from its
        // start.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mScrolling = false;
                mScaling = false;
                mDownX = event.getX();
                mDownTime = mCurrentTime;
                if (getParent() != null) {
                    // Stops scrolling parents from taking the horizontal drag away from the axis.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger has been down, the rest of the gesture counts as a pinch:
                // no drag and no end report, even after that finger lifts.
                mScaling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // The slop applies only until the drag starts; after that every move updates the
                // time.
                if (mScaling || (!mScrolling && Math.abs(dx) < mTouchSlop)) {
                    break;
                }
                boolean first = !mScrolling;
                mScrolling = true;
                //向左拖动时间变大
                mCurrentTime = clampTime(mDownTime - Math.round(dx / pxPerSecond()));
                invalidate();
                if (mListener != null) {
                    // first is true only on the move that crossed the slop.
                    mListener.onScrollOverTime(mCurrentTime, first);
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouching = false;
                if (mScrolling && !mScaling && mListener != null) {
                    mListener.onScrollEndTime(mCurrentTime);
                }
                break;
            // A cancelled gesture ends without a time report.
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float center = getWidth() / 2f;
        float pps = pxPerSecond();
        canvas.drawColor(COLOR_BACKGROUND);

        if (mStatus == Status.DATA) {
            // Segments fill the middle 30% of the height; motion segments are drawn after record
            // segments, so they sit on top where both exist.
            float top = height * 0.35f;
            float bottom = height * 0.65f;
            drawSegments(canvas, mRecordTimes, mRecordPaint, center, pps, top, bottom);
            drawSegments(canvas, mMotionDetectTimes, mMotionPaint, center, pps, top, bottom);
        }

        //刻度：长刻度带时间标签，中间一根短刻度
        float labelWidth = mScalePaint.measureText("00:00") + 16 * mDensity;
        // Falls back to the widest spacing when none fits. Example: if a label needs 100 px at
        // 0.0125 px per second, 7200 s gives 90 px, too narrow, and 14400 s gives 180 px, so
        // labels come every 4 hours and short ticks every 2.
        int step = LABEL_STEPS[LABEL_STEPS.length - 1];
        for (int candidate : LABEL_STEPS) {
            if (candidate * pps >= labelWidth) {
                step = candidate;
                break;
            }
        }
        int half = step / 2;
        // The first tick is the left edge's time cut down to a multiple of half a step, never
        // below 0; the last may reach 86400, so a 24:00 tick can close the day.
        int first = Math.max(0, (int) ((mCurrentTime - center / pps) / half) * half);
        int last = (int) Math.min(SECONDS_OF_DAY, mCurrentTime + center / pps);
        for (int t = first; t <= last; t += half) {
            float x = center + (t - mCurrentTime) * pps;
            // Only multiples of the full step are long and labelled; the halves between get the
            // short tick.
            boolean major = t % step == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.3f : 0.15f), mScalePaint);
            if (major) {
                canvas.drawText(String.format(Locale.getDefault(), "%02d:%02d", t / 3600, t % 3600 / 60),
                        x, height - 4 * mDensity, mScalePaint);
            }
        }

        // Drawn last so the cursor stays above ticks and segments.
        canvas.drawLine(center, 0, center, height, mCursorPaint);
    }

    private void drawSegments(Canvas canvas, List<int[]> segments, Paint paint, float center, float pps,
                              float top, float bottom) {
        for (int[] segment : segments) {
            float left = center + (segment[0] - mCurrentTime) * pps;
            float right = center + (segment[1] - mCurrentTime) * pps;
            // A segment is at least 1 px wide, so a zero-length or reversed one still shows as a
            // sliver at its start.
            canvas.drawRect(left, top, Math.max(right, left + 1), bottom, paint);
        }
    }
}
