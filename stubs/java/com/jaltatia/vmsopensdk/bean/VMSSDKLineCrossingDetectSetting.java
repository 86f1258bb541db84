// Stand-in of the VMS OpenSDK's line-crossing detection setting.
package com.jaltatia.vmsopensdk.bean;

import java.util.ArrayList;

public class VMSSDKLineCrossingDetectSetting {
    private boolean mEnable;
    private boolean mSoundAlarmEnable;
    private boolean mLightAlarmEnable;
    private ArrayList<VMSSDKLineCrossingRegionInfo> mLineCrossingRegionInfoList;

    public VMSSDKLineCrossingDetectSetting(boolean enable, boolean soundAlarmEnable, boolean lightAlarmEnable,
                                           ArrayList<VMSSDKLineCrossingRegionInfo> lineList) {
        mEnable = enable;
        mSoundAlarmEnable = soundAlarmEnable;
        mLightAlarmEnable = lightAlarmEnable;
        mLineCrossingRegionInfoList = lineList;
    }

    public boolean ismEnable() { return mEnable; }
    public boolean ismSoundAlarmEnable() { return mSoundAlarmEnable; }
    public boolean ismLightAlarmEnable() { return mLightAlarmEnable; }
    public ArrayList<VMSSDKLineCrossingRegionInfo> getLineCrossingRegionInfoList() { return mLineCrossingRegionInfoList; }
}
