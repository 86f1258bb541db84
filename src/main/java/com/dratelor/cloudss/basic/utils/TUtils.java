/*
 * Delegates each call unchanged to ToastUtils.show with the same context and string resource.
 */
package com.dratelor.cloudss.basic.utils;

import android.content.Context;

import com.dratelor.cloudss.utils.ToastUtils;

/**
 * Short toasts; the same as ToastUtils.
 */
public class TUtils {
    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }
}
