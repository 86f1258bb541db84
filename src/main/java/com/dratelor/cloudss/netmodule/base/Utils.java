/*
 * Gives the netmodule package the Application through BaseApplication's static mAppInstance, read
 * on each call.
 */
package com.dratelor.cloudss.netmodule.base;

import android.app.Application;

import com.dratelor.cloudss.base.BaseApplication;

/**
 * The running Application.
 */
public class Utils {
    public static Application getApp() {
        return BaseApplication.mAppInstance;
    }
}
