// Stand-in of the VMS OpenSDK's line-crossing line: two points in device units 0..10000 and the
// direction (0, 1, 2 = both). The id, name, times and target switches the SDK takes are not kept.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKLineCrossingRegionInfo {
    private int mPt1_x;
    private int mPt1_y;
    private int mPt2_x;
    private int mPt2_y;
    private int mSensitivity;
    private int mDirection;

    public VMSSDKLineCrossingRegionInfo(int id, int pt1X, int pt1Y, int pt2X, int pt2Y, int sensitivity, int direction,
                                        String name, String startTime, String endTime, boolean peopleEnabled, boolean vehicleEnabled) {
        mPt1_x = pt1X;
        mPt1_y = pt1Y;
        mPt2_x = pt2X;
        mPt2_y = pt2Y;
        mSensitivity = sensitivity;
        mDirection = direction;
    }

    public int getmPt1_x() { return mPt1_x; }
    public void setmPt1_x(int v) { mPt1_x = v; }
    public int getmPt1_y() { return mPt1_y; }
    public void setmPt1_y(int v) { mPt1_y = v; }
    public int getmPt2_x() { return mPt2_x; }
    public void setmPt2_x(int v) { mPt2_x = v; }
    public int getmPt2_y() { return mPt2_y; }
    public void setmPt2_y(int v) { mPt2_y = v; }
    public int getmSensitivity() { return mSensitivity; }
    public int getmDirection() { return mDirection; }
    public void setmDirection(int direction) { mDirection = direction; }
    public void setmPeopleEnabled(boolean enabled) { }
}
