// Stand-in of the uni-app runtime's ActionReporter: reports app events (logged here).
package io.dcloud;

import android.content.Context;
import android.util.Log;

public class ActionReporter {
    public static void reportEvent(Context context, String appid, String event, Object extra) {
        Log.d("ActionReporter", event + " from " + context.getPackageName() + " appid=" + appid + " " + extra);
    }
}
