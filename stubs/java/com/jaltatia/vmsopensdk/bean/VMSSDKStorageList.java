// Stand-in of the VMS OpenSDK's storages of one device.
package com.jaltatia.vmsopensdk.bean;

import java.util.List;

public class VMSSDKStorageList {
    private long mDevId;
    private List<VMSSDKStorage> mStorages;

    public VMSSDKStorageList(long devId, List<VMSSDKStorage> storages) {
        mDevId = devId;
        mStorages = storages;
    }

    public long getDevId() { return mDevId; }
    public List<VMSSDKStorage> getStorages() { return mStorages; }
}
