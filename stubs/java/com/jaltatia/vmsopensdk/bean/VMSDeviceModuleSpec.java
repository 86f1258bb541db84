// Stand-in of the VMS OpenSDK's device module spec: what the device's hardware supports.
package com.jaltatia.vmsopensdk.bean;

public class VMSDeviceModuleSpec {
    /** Number of alarm outputs (manual alarm needs one). */
    public int bDeviceAlarm;
    private boolean mSupportAudio;
    private boolean mSupportManualAlarm;
    private boolean mSupportMotor;
    private boolean mSupportMsgPush;
    private boolean mSupportSeparateSoundAlarm;
    private boolean mSupportSeparateLightAlarm;

    public VMSDeviceModuleSpec(int deviceAlarm, boolean audio, boolean manualAlarm, boolean motor, boolean msgPush,
                               boolean separateSoundAlarm, boolean separateLightAlarm) {
        bDeviceAlarm = deviceAlarm;
        mSupportAudio = audio;
        mSupportManualAlarm = manualAlarm;
        mSupportMotor = motor;
        mSupportMsgPush = msgPush;
        mSupportSeparateSoundAlarm = separateSoundAlarm;
        mSupportSeparateLightAlarm = separateLightAlarm;
    }

    public boolean isSupportAudio() { return mSupportAudio; }
    public boolean isSupportManualAlarm() { return mSupportManualAlarm; }
    public boolean isSupportMotor() { return mSupportMotor; }
    public boolean isSupportMsgPush() { return mSupportMsgPush; }
    public boolean isSupportSeparateSoundAlarm() { return mSupportSeparateSoundAlarm; }
    public boolean isSupportSeparateLightAlarm() { return mSupportSeparateLightAlarm; }
}
