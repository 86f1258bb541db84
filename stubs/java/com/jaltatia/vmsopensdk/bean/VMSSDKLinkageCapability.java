// Stand-in of the VMS OpenSDK's alarm linkage capability (Parcelable: passed as an Intent extra).
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKLinkageCapability implements Parcelable {
    private boolean mSupportMsgPush;
    private boolean mSupportSoundAlarm;
    private boolean mSupportLightAlarm;

    public VMSSDKLinkageCapability(boolean msgPush, boolean soundAlarm, boolean lightAlarm) {
        mSupportMsgPush = msgPush;
        mSupportSoundAlarm = soundAlarm;
        mSupportLightAlarm = lightAlarm;
    }

    protected VMSSDKLinkageCapability(Parcel in) {
        this(in.readInt() == 1, in.readInt() == 1, in.readInt() == 1);
    }

    public boolean isSupportMsgPush() { return mSupportMsgPush; }
    public boolean isSupportSoundAlarm() { return mSupportSoundAlarm; }
    public boolean isSupportLightAlarm() { return mSupportLightAlarm; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSupportMsgPush ? 1 : 0);
        dest.writeInt(mSupportSoundAlarm ? 1 : 0);
        dest.writeInt(mSupportLightAlarm ? 1 : 0);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKLinkageCapability> CREATOR = new Creator<VMSSDKLinkageCapability>() {
        @Override
        public VMSSDKLinkageCapability createFromParcel(Parcel in) { return new VMSSDKLinkageCapability(in); }
        @Override
        public VMSSDKLinkageCapability[] newArray(int size) { return new VMSSDKLinkageCapability[size]; }
    };
}
