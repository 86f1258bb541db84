/*
 * Small static helpers that skip null views, so callers can pass views that a layout may not
 * contain.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Null-safe view helpers.
 */
public class TPViewUtils {

    /** enables or disables each view together with everything inside it */
    public static void setItemViewListEnable(boolean enable, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setEnabled(enable);
            // Recurses through the children so the whole subtree gets the same enabled state,
            // because setEnabled on a container does not change its children.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    setItemViewListEnable(enable, group.getChildAt(i));
                }
            }
        }
    }

    public static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
