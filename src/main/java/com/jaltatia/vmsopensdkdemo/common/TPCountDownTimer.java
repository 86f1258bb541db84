/*
 * Counts down against elapsedRealtime rather than adding up delays, so late runs do not lengthen
 * the total. One runnable checks the remaining time on each run, then either calls onTick and
 * reschedules itself or, once nothing is left, calls onFinish. The cancelled flag stops any run
 * that is already queued.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown whose length and tick are set before each start: onTick(left ms) every interval,
 * then onFinish, on the main thread.
 */
public abstract class TPCountDownTimer {

    private long mMillisInFuture;
    private long mCountdownInterval = 1000;
    private long mStopTimeInFuture;
    private boolean mCancelled = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCancelled) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mCancelled = true;
                onFinish();
            } else {
                onTick(left);
                // Waiting the smaller of the time left and the interval makes the last run land at
                // the end time: with 2500 ms left and a 1000 ms interval, ticks report 2500, about
                // 1500 and about 500, then finish.
                mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
            }
        }
    };

    public void setTPCountDownTimerParams(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public void start() {
        // Removing any pending run first lets start restart a countdown that is already running.
        mHandler.removeCallbacks(mTick);
        mCancelled = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mTick.run();
    }

    public void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
