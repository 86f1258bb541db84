// Stand-in of the VMS OpenSDK's TPSDKCommon: the constants the demo reads.
package com.jaltatia.vmsopensdk;

public class TPSDKCommon {
    public static class DevState {
        public static final int IPC_DEV_STATE_OFFLINE = 0;
        public static final int IPC_DEV_STATE_ONLINE = 1;
    }
}
