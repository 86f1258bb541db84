/*
 * Shows short toasts through the application context, so a toast never holds on to the calling
 * activity; the resource overload resolves the text first.
 */
package com.dratelor.cloudss.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }
}
