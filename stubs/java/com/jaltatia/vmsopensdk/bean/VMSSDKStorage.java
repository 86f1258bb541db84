// Stand-in of the VMS OpenSDK's storage (a device's recording store).
package com.jaltatia.vmsopensdk.bean;

public class VMSSDKStorage {
    private long mStorageDevId;
    private String mName;

    public VMSSDKStorage(long storageDevId, String name) {
        mStorageDevId = storageDevId;
        mName = name;
    }

    public long getStorageDevId() { return mStorageDevId; }
    public String getName() { return mName; }
}
