// Stand-in of the VMS OpenSDK's device bean: Parcelable (Intent extra) and readable by Gson
// (LoginActivity builds one from JSON).
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSSDKDevice implements Parcelable {
    private String mID;
    private String mParentID;
    private String mName;
    private int mDeviceStatus;

    public VMSSDKDevice() {
    }

    protected VMSSDKDevice(Parcel in) {
        mID = in.readString();
        mParentID = in.readString();
        mName = in.readString();
        mDeviceStatus = in.readInt();
    }

    public String getID() { return mID; }
    public void setID(String id) { mID = id; }
    public String getParentID() { return mParentID; }
    public void setParentID(String parentID) { mParentID = parentID; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getDeviceStatus() { return mDeviceStatus; }
    public void setDeviceStatus(int deviceStatus) { mDeviceStatus = deviceStatus; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mParentID);
        dest.writeString(mName);
        dest.writeInt(mDeviceStatus);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKDevice> CREATOR = new Creator<VMSSDKDevice>() {
        @Override
        public VMSSDKDevice createFromParcel(Parcel in) { return new VMSSDKDevice(in); }
        @Override
        public VMSSDKDevice[] newArray(int size) { return new VMSSDKDevice[size]; }
    };
}
