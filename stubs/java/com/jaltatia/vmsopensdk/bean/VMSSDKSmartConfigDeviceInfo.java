// Stand-in of the VMS OpenSDK's device found by SmartConfig.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKSmartConfigDeviceInfo {
    private String mIP;
    private String mMac;
    private String mModel;

    public VMSSDKSmartConfigDeviceInfo(String ip, String mac, String model) {
        mIP = ip;
        mMac = mac;
        mModel = model;
    }

    public String getIP() { return mIP; }
    public String getMac() { return mMac; }
    public String getModel() { return mModel; }
}
