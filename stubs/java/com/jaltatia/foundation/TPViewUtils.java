// Stand-in of the VMS SDK's foundation library: TPViewUtils, null-safe helpers over several views.
package com.jaltatia.foundation;

import android.view.View;
import android.widget.TextView;

public class TPViewUtils {

    public static void setOnClickListenerTo(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
