// Stand-in of the VMS OpenSDK's intrusion detection area, in device units 0..10000 (the
// people switch the SDK takes is not kept).
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKSmartDetectRegionInfo {
    private int mXCoor;
    private int mYCoor;
    private int mWidth;
    private int mHeight;

    public VMSSDKSmartDetectRegionInfo(int xCoor, int yCoor, int width, int height, boolean peopleEnabled) {
        mXCoor = xCoor;
        mYCoor = yCoor;
        mWidth = width;
        mHeight = height;
    }

    public int getXCoor() { return mXCoor; }
    public int getYCoor() { return mYCoor; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
}
