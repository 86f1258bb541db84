/*
 * Installs itself as the process-wide default uncaught-exception handler. It appends each crash's
 * thread name and stack trace to a log file, then forwards the crash to whichever handler was
 * installed before, so that handler's behaviour still runs afterwards.
 */
package com.dratelor.cloudss.utils;

import android.content.Context;
import android.util.Log;

import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.FileUtil;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes uncaught exceptions to APP_PATH/crash.log, then hands them to the previous handler.
 */
public class ErrorUtil implements Thread.UncaughtExceptionHandler {
    private static final ErrorUtil INSTANCE = new ErrorUtil();
    private Context mContext;
    private Thread.UncaughtExceptionHandler previous;

    public static ErrorUtil getInstance() {
        return INSTANCE;
    }

    public void setmContext(Context context) {
        mContext = context;
        // The check keeps a repeated call from recording this handler as its own predecessor,
        // which would make it forward crashes to itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        FileUtil.createDirectory(AppConsts.APP_PATH);
        // Append mode keeps earlier crashes; a write failure is only logged, so the previous
        // handler below still runs.
        try (PrintWriter w = new PrintWriter(new FileWriter(AppConsts.APP_PATH + "crash.log", true))) {
            w.println(mContext.getPackageName() + " thread " + t.getName());
            e.printStackTrace(w);
        } catch (Exception io) {
            Log.e("ErrorUtil", "crash.log", io);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
