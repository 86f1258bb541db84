// Stand-in of the VMS OpenSDK's storage (a device's recording store).
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKStorage {
    private long mStorageDevId;

    public VMSSDKStorage(long storageDevId) {
        mStorageDevId = storageDevId;
    }

    public long getStorageDevId() { return mStorageDevId; }
}
