/*
 * Creates and starts one shared HandlerThread on first call; synchronization ensures that
 * concurrent first callers all get the same thread and looper.
 */
package com.dratelor.cloudss.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background HandlerThread for the app, started on first use.
 */
public class BackgroundHandler {

    private static HandlerThread sThread;

    public static synchronized Looper getLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("BackgroundHandler");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
