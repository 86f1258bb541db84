// Stand-in of the uni-app runtime's SplashManager: records start-up milestones.
package io.dcloud.feature.internal.splash;

import java.util.LinkedHashMap;
import java.util.Map;

public class SplashManager {
    /** Milestone name -> time (ms since boot) it was first reached. */
    public static final Map<String, Long> records = new LinkedHashMap<>();

    public static void record(String name) {
        if (!records.containsKey(name)) {
            records.put(name, android.os.SystemClock.uptimeMillis());
        }
    }
}
