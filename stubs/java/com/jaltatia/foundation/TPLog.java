// Stand-in of the VMS SDK's foundation library: TPLog, the SDK's logger (writes to android.util.Log).
package com.jaltatia.foundation;

import android.util.Log;

public class TPLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
