// Stand-in of the VMS OpenSDK's Wi-Fi network seen by a device (Serializable: passed as an Intent extra).
package com.jaltatia.vmsopensdk.bean;

import java.io.Serializable;

public class CPEWifiScanResult implements Serializable {
    private String mSsid;
    private int mRssi;
    private String mEncryption;
    private String mBand;
    private String mPassword;

    public CPEWifiScanResult(String ssid, int rssi, String encryption, String band) {
        mSsid = ssid;
        mRssi = rssi;
        mEncryption = encryption;
        mBand = band;
    }

    public String getSsid() { return mSsid; }
    /** Signal strength in dBm. */
    public int getRssi() { return mRssi; }
    /** "NONE", "WPA2"... */
    public String getEncryption() { return mEncryption; }
    /** "2.4G" or "5G". */
    public String getBand() { return mBand; }
    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = password; }
}
