/*
 * Filled by Gson from a device-detail reply; it has no setters, so the fields hold what the parser
 * set, and videoChannels is null when the reply omits it.
 */
package com.dratelor.cloudss.netmodule.base.bean;

import java.util.List;

/**
 * The data of a device-details reply: the device's channels and its channel and stream counts.
 */
public class DeviceDetailBean {

    private int channelCount;
    private int streamCount;
    private List<VideoChannelsBean> videoChannels;

    public int getChannelCount() {
        return channelCount;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public List<VideoChannelsBean> getVideoChannels() {
        return videoChannels;
    }
}
