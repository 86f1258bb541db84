// Stand-in of the uni-app runtime's DeviceInfo: the app's storage paths.
package io.dcloud.common.adapter.util;

import android.content.Context;

import java.io.File;

public class DeviceInfo {
    /** The app's private root, ending in a separator; null until initPath. */
    public static String sBaseFsRootPath;

    public static void initPath(Context context) {
        sBaseFsRootPath = context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
