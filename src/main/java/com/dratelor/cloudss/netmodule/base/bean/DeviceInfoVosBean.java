/*
 * Device row in an expandable tree: Gson fills the fields from a reply, and getChildNode presents
 * the device's channels as its children.
 */
package com.dratelor.cloudss.netmodule.base.bean;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A device row of DeviceChooseAdapter; expanding it shows its channels.
 */
public class DeviceInfoVosBean extends BaseExpandNode {

    private String deviceName;
    private String deviceType;
    private String deviceTypeStr;
    private boolean online;
    /**
     * Starts true, so a reply without the field leaves it true.
     */
    private boolean enable = true;
    private boolean selected;
    private List<VideoChannelsBean> videoChannels = new ArrayList<>();
    /**
     * transient keeps Gson from reading or writing it; it only caches the child list.
     */
    private transient List<BaseNode> childNode;

    @Override
    public List<BaseNode> getChildNode() {
        // Built once from videoChannels; later changes to that list are not reflected, and a null
        // videoChannels gives null.
        if (childNode == null && videoChannels != null) {
            childNode = new ArrayList<BaseNode>(videoChannels);
        }
        return childNode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceTypeStr;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        return selected;
    }
}
