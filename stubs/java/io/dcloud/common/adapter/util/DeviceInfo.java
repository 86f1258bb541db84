// Stand-in of the uni-app runtime's DeviceInfo: the app's storage paths (nothing here reads them,
// so none are kept).
package io.dcloud.common.adapter.util;

import android.content.Context;

public class DeviceInfo {
    public static void initPath(Context context) {
    }
}
