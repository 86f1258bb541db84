// Stand-in of the VMS OpenSDK's storages of one device.
package com.jaltatia.vmsopensdk.bean;

import java.util.List;

public class VMSSDKStorageList {
    private List<VMSSDKStorage> mStorages;

    public VMSSDKStorageList(List<VMSSDKStorage> storages) {
        mStorages = storages;
    }

    public List<VMSSDKStorage> getStorages() { return mStorages; }
}
