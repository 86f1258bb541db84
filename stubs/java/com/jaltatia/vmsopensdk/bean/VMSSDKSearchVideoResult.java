// Stand-in of the VMS OpenSDK's recording search result: start and end in epoch seconds, video
// type bits in the first element (1 timing, 2 motion detection).
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKSearchVideoResult {
    private long mStartTime;
    private long mEndTime;
    private int[] mVideoType;

    public VMSSDKSearchVideoResult(long startTime, long endTime, int[] videoType) {
        mStartTime = startTime;
        mEndTime = endTime;
        mVideoType = videoType;
    }

    public long getStartTime() { return mStartTime; }
    public long getEndTime() { return mEndTime; }
    public int[] getVideoType() { return mVideoType; }

    @Override
    public String toString() {
        return "[" + mStartTime + "," + mEndTime + ",type " + mVideoType[0] + "]";
    }
}
