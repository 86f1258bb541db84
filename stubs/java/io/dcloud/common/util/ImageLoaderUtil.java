// Stand-in of the uni-app runtime's ImageLoaderUtil: sets up the host's image loaders (nothing here
// loads images through them, so there is nothing to set up).
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    public static void initImageLoader(Context context) {
    }

    public static void initImageLoaderL(Context context) {
    }
}
