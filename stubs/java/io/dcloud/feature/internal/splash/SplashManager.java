// Stand-in of the uni-app runtime's SplashManager: records start-up milestones (nothing here reads
// them, so none are kept).
package io.dcloud.feature.internal.splash;

public class SplashManager {
    public static void record(String name) {
    }
}
