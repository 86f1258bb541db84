// Stand-in of the uni-app runtime's Logger: debug log lines.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
