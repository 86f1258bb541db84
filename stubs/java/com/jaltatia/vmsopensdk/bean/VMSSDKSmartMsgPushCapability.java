// Stand-in of the VMS OpenSDK's smart message push capability (Parcelable: passed as an Intent extra).
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKSmartMsgPushCapability implements Parcelable {
    private boolean mSupportIdPush;
    private boolean mSupportLineCrossingDetPush;

    public VMSSDKSmartMsgPushCapability(boolean intrusionPush, boolean lineCrossingPush) {
        mSupportIdPush = intrusionPush;
        mSupportLineCrossingDetPush = lineCrossingPush;
    }

    protected VMSSDKSmartMsgPushCapability(Parcel in) {
        this(in.readInt() == 1, in.readInt() == 1);
    }

    /** Intrusion detection messages. */
    public boolean isSupportIdPush() { return mSupportIdPush; }
    public boolean isSupportLineCrossingDetPush() { return mSupportLineCrossingDetPush; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSupportIdPush ? 1 : 0);
        dest.writeInt(mSupportLineCrossingDetPush ? 1 : 0);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKSmartMsgPushCapability> CREATOR = new Creator<VMSSDKSmartMsgPushCapability>() {
        @Override
        public VMSSDKSmartMsgPushCapability createFromParcel(Parcel in) { return new VMSSDKSmartMsgPushCapability(in); }
        @Override
        public VMSSDKSmartMsgPushCapability[] newArray(int size) { return new VMSSDKSmartMsgPushCapability[size]; }
    };
}
