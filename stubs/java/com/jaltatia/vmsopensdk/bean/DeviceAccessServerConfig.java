// Stand-in of the VMS OpenSDK's device-access server config: where devices register.
package com.jaltatia.vmsopensdk.bean;

public class DeviceAccessServerConfig {
    private String mRemoteServerIp;
    private int mRemoteServerPort;

    public DeviceAccessServerConfig(String remoteServerIp, int remoteServerPort) {
        mRemoteServerIp = remoteServerIp;
        mRemoteServerPort = remoteServerPort;
    }

    public String getRemoteServerIp() { return mRemoteServerIp; }
    public int getRemoteServerPort() { return mRemoteServerPort; }
}
