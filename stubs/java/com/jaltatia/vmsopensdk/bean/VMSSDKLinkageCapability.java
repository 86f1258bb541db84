// Stand-in of the VMS OpenSDK's alarm linkage capability (Parcelable: passed as an Intent extra).
// The demo only hands it back to the detection-setting calls, so it carries nothing.
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKLinkageCapability implements Parcelable {

    public VMSSDKLinkageCapability() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKLinkageCapability> CREATOR = new Creator<VMSSDKLinkageCapability>() {
        @Override
        public VMSSDKLinkageCapability createFromParcel(Parcel in) { return new VMSSDKLinkageCapability(); }
        @Override
        public VMSSDKLinkageCapability[] newArray(int size) { return new VMSSDKLinkageCapability[size]; }
    };
}
