/*
 * Leaf node of the device tree, filled by Gson: getChildNode returns null, so it never expands.
 * deviceSn, channelCount and streamCount have setters and can be filled in after parsing; the
 * other fields keep what the reply gave.
 */
package com.dratelor.cloudss.netmodule.base.bean;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * One channel of a device (a leaf row under its device in DeviceChooseAdapter).
 */
public class VideoChannelsBean extends BaseNode {

    private String deviceSn;
    private int channelId;
    private String channelName;
    private int channelCount;
    private int streamCount;
    /**
     * The same bit set as Channel's ability; 2, for example, means PTZ only.
     */
    private int channelAbility;
    /**
     * A boolean here, while PlayBean stores online as 1 or 0.
     */
    private boolean online;
    private String channelTypeStr;
    /**
     * Starts true when the reply leaves it out.
     */
    private boolean enable = true;
    private boolean selected;

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    public int getChannelAbility() {
        return channelAbility;
    }

    public boolean isOnline() {
        return online;
    }

    public String getChannelTypeStr() {
        return channelTypeStr;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        return selected;
    }
}
