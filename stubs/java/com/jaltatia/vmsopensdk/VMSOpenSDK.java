// Stand-in of the VMS OpenSDK's entry point: loads the native player library (libvmsplayer, a
// stand-in too) and hands out the one SDK context.
package com.jaltatia.vmsopensdk;

public class VMSOpenSDK {
    private static VMSOpenSDK sInstance;
    private final VMSSDKContext mContext = new VMSSDKContext();

    static {
        System.loadLibrary("vmsplayer");
    }

    public static synchronized VMSOpenSDK getInstance() {
        if (sInstance == null) {
            sInstance = new VMSOpenSDK();
        }
        return sInstance;
    }

    public VMSSDKContext getSDKContext() {
        return mContext;
    }
}
