package com.dratelor.cloudss.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A device being played: its serial, its channel count and the channels built so far.
 */
public class Device {

    private final String sn;
    private final int channelCount;
    private final List<Channel> channelList = new ArrayList<>();

    public Device(String sn, int channelCount) {
        this.sn = sn;
        this.channelCount = channelCount;
    }

    public String getSn() {
        return sn;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }
}
