package com.dratelor.cloudss.netmodule.base;

import android.app.Application;

/**
 * The running Application, found without any init call.
 */
public class Utils {
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running Application", e);
        }
    }
}
