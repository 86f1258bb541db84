// Stand-in of the VMS OpenSDK's device details.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKDeviceInfo {
    private String mDeviceModel;
    private String mEthernet;
    private String mIp;
    private String mDeviceType;
    private String mFirmVersion;

    public VMSSDKDeviceInfo(String deviceModel, String ethernet, String ip, String deviceType, String firmVersion) {
        mDeviceModel = deviceModel;
        mEthernet = ethernet;
        mIp = ip;
        mDeviceType = deviceType;
        mFirmVersion = firmVersion;
    }

    public String getDeviceModel() { return mDeviceModel; }
    /** The MAC address. */
    public String getEthernet() { return mEthernet; }
    public String getIp() { return mIp; }
    public String getDeviceType() { return mDeviceType; }
    public String getFirmVersion() { return mFirmVersion; }
}
