/*
 * Counts started activities across the whole application through one set of lifecycle callbacks.
 * The change from zero to one started activity fires onFront, and the change back to zero fires
 * onBack. The counter is shared by all activities, so when one activity hands over to another (the
 * next starts before the previous stops), the count never reaches zero and nothing is reported.
 */
package com.dratelor.cloudss.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (first activity started) and goes to the
 * background (last activity stopped).
 */
public class AppFrontBackHelper {
    private OnAppStatusListener mListener;
    private int startedCount;

    public void register(Application application, OnAppStatusListener listener) {
        mListener = listener;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old count, so only the first start after a zero count
            // reports the foreground.
            if (startedCount++ == 0 && mListener != null) {
                mListener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement compares the new count: going from 2 to 1 stays quiet, while going
            // from 1 to 0 reports the background.
            if (--startedCount == 0 && mListener != null) {
                mListener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
