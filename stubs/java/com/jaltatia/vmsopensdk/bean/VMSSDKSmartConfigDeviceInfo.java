// Stand-in of the VMS OpenSDK's device found by SmartConfig.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKSmartConfigDeviceInfo {
    private String mIP;

    public VMSSDKSmartConfigDeviceInfo(String ip) {
        mIP = ip;
    }

    public String getIP() { return mIP; }
}
