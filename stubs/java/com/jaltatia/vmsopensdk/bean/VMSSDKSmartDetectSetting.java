// Stand-in of the VMS OpenSDK's intrusion detection setting.
package com.jaltatia.vmsopensdk.bean;

import java.util.ArrayList;

public class VMSSDKSmartDetectSetting {
    private boolean mEnable;
    private boolean mSoundAlarmEnable;
    private boolean mLightAlarmEnable;
    private int mAlarmPlayTimes;
    private int mAlarmAudioType;
    private ArrayList<VMSSDKSmartDetectRegionInfo> mSmartDetectRegionInfoList;

    public VMSSDKSmartDetectSetting(boolean enable, boolean soundAlarmEnable, boolean lightAlarmEnable, int alarmPlayTimes,
                                    int alarmAudioType, ArrayList<VMSSDKSmartDetectRegionInfo> regionInfoList) {
        mEnable = enable;
        mSoundAlarmEnable = soundAlarmEnable;
        mLightAlarmEnable = lightAlarmEnable;
        mAlarmPlayTimes = alarmPlayTimes;
        mAlarmAudioType = alarmAudioType;
        mSmartDetectRegionInfoList = regionInfoList;
    }

    public boolean ismEnable() { return mEnable; }
    public boolean ismSoundAlarmEnable() { return mSoundAlarmEnable; }
    public boolean ismLightAlarmEnable() { return mLightAlarmEnable; }
    public int getmAlarmPlayTimes() { return mAlarmPlayTimes; }
    public int getmAlarmAudioType() { return mAlarmAudioType; }
    public ArrayList<VMSSDKSmartDetectRegionInfo> getSmartDetectRegionInfoList() { return mSmartDetectRegionInfoList; }
}
