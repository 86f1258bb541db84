// Stand-in of the VMS OpenSDK's answer to sending Wi-Fi settings to a device in SoftAP mode.
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKSendWifiResult {
    private boolean mIsSupportAp;

    public VMSSDKSendWifiResult(boolean isSupportAp) {
        mIsSupportAp = isSupportAp;
    }

    public boolean isIsSupportAp() { return mIsSupportAp; }
}
