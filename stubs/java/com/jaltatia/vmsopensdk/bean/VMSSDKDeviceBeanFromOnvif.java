// Stand-in of the VMS OpenSDK's device found on the LAN by discovery.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKDeviceBeanFromOnvif {
    private String mIp;
    private int mType;
    private boolean mAdded;

    public VMSSDKDeviceBeanFromOnvif(String ip, int type, boolean added) {
        mIp = ip;
        mType = type;
        mAdded = added;
    }

    public String getIp() { return mIp; }
    /** 0 camera (IPC), 1 network video recorder (NVR). */
    public int getType() { return mType; }
    /** Whether the device is already in the VMS. */
    public boolean isAdded() { return mAdded; }
}
