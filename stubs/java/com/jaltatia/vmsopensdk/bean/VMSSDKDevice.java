// Stand-in of the VMS OpenSDK's device bean: Parcelable (Intent extra) and readable by Gson
// (LoginActivity builds one from JSON with mID, mParentID and mPreviewCapability).
package com.jaltatia.vmsopensdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VMSSDKDevice implements Parcelable {
    private String mID;
    private String mParentID;
    private String mName;
    private int mDeviceStatus;
    private int mDeviceType;
    private String mProjectID;
    private String mRegionID;
    private String mMac;
    private String mIp;
    private String mModel;
    private PreviewCapability mPreviewCapability;

    public VMSSDKDevice() {
    }

    protected VMSSDKDevice(Parcel in) {
        mID = in.readString();
        mParentID = in.readString();
        mName = in.readString();
        mDeviceStatus = in.readInt();
        mDeviceType = in.readInt();
        mProjectID = in.readString();
        mRegionID = in.readString();
        mMac = in.readString();
        mIp = in.readString();
        mModel = in.readString();
        if (in.readInt() == 1) {
            mPreviewCapability = new PreviewCapability();
            mPreviewCapability.mP2PSupportVersionList = in.createStringArrayList();
            mPreviewCapability.mRelaySupportVersionList = in.createStringArrayList();
            mPreviewCapability.mStreamSupportVersionList = in.createStringArrayList();
        }
    }

    public String getID() { return mID; }
    public void setID(String id) { mID = id; }
    public String getParentID() { return mParentID; }
    public void setParentID(String parentID) { mParentID = parentID; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getDeviceStatus() { return mDeviceStatus; }
    public void setDeviceStatus(int deviceStatus) { mDeviceStatus = deviceStatus; }
    /** 0 camera (IPC), 1 network video recorder (NVR). */
    public int getDeviceType() { return mDeviceType; }
    public void setDeviceType(int deviceType) { mDeviceType = deviceType; }
    public String getProjectID() { return mProjectID; }
    public void setProjectID(String projectID) { mProjectID = projectID; }
    public String getRegionID() { return mRegionID; }
    public void setRegionID(String regionID) { mRegionID = regionID; }
    public String getMac() { return mMac; }
    public void setMac(String mac) { mMac = mac; }
    public String getIp() { return mIp; }
    public void setIp(String ip) { mIp = ip; }
    public String getModel() { return mModel; }
    public void setModel(String model) { mModel = model; }
    public PreviewCapability getPreviewCapability() { return mPreviewCapability; }
    public void setPreviewCapability(PreviewCapability capability) { mPreviewCapability = capability; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mParentID);
        dest.writeString(mName);
        dest.writeInt(mDeviceStatus);
        dest.writeInt(mDeviceType);
        dest.writeString(mProjectID);
        dest.writeString(mRegionID);
        dest.writeString(mMac);
        dest.writeString(mIp);
        dest.writeString(mModel);
        dest.writeInt(mPreviewCapability == null ? 0 : 1);
        if (mPreviewCapability != null) {
            dest.writeStringList(mPreviewCapability.mP2PSupportVersionList);
            dest.writeStringList(mPreviewCapability.mRelaySupportVersionList);
            dest.writeStringList(mPreviewCapability.mStreamSupportVersionList);
        }
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<VMSSDKDevice> CREATOR = new Creator<VMSSDKDevice>() {
        @Override
        public VMSSDKDevice createFromParcel(Parcel in) { return new VMSSDKDevice(in); }
        @Override
        public VMSSDKDevice[] newArray(int size) { return new VMSSDKDevice[size]; }
    };

    @Override
    public String toString() {
        return "VMSSDKDevice{" + mID + "," + mParentID + "," + mName + "}";
    }

    /** The protocol versions the device supports for live preview. */
    public static class PreviewCapability {
        private List<String> mP2PSupportVersionList = new ArrayList<>();
        private List<String> mRelaySupportVersionList = new ArrayList<>();
        private List<String> mStreamSupportVersionList = new ArrayList<>();

        public List<String> getP2PSupportVersionList() { return mP2PSupportVersionList; }
        public List<String> getRelaySupportVersionList() { return mRelaySupportVersionList; }
        public List<String> getStreamSupportVersionList() { return mStreamSupportVersionList; }
    }
}
