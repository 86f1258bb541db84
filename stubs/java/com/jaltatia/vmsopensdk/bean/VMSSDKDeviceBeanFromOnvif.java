// Stand-in of the VMS OpenSDK's device found on the LAN by discovery.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKDeviceBeanFromOnvif {
    private String mIp;
    private String mMac;
    private String mModel;
    private int mType;
    private boolean mAdded;

    public VMSSDKDeviceBeanFromOnvif(String ip, String mac, String model, int type, boolean added) {
        mIp = ip;
        mMac = mac;
        mModel = model;
        mType = type;
        mAdded = added;
    }

    public String getIp() { return mIp; }
    public String getMac() { return mMac; }
    public String getModel() { return mModel; }
    /** 0 camera (IPC), 1 network video recorder (NVR). */
    public int getType() { return mType; }
    /** Whether the device is already in the VMS. */
    public boolean isAdded() { return mAdded; }
}
