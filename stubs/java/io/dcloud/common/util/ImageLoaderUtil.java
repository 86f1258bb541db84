// Stand-in of the uni-app runtime's ImageLoaderUtil: sets up the host's image loaders.
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    /** The context each loader was set up with; null until set up. */
    public static Context imageLoaderContext;
    public static Context imageLoaderLContext;

    public static void initImageLoader(Context context) {
        imageLoaderContext = context.getApplicationContext();
    }

    public static void initImageLoaderL(Context context) {
        imageLoaderLContext = context.getApplicationContext();
    }
}
