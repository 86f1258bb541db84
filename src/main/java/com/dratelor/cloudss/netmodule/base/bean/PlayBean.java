/*
 * Value object for the channel to play. It is built with the eight-argument constructor, turned
 * into fastjson text for the PLAY_BEAN_LIST extra and parsed back by JVMultiPlayActivity, which
 * reads deviceSn, channelId and channelAbility. The no-arg constructor and setters let fastjson
 * rebuild it.
 */
package com.dratelor.cloudss.netmodule.base.bean;

/**
 * The channel to play, handed to JVMultiPlayActivity as a fastjson string (PLAY_BEAN_LIST).
 * online is 1 or 0.
 */
public class PlayBean<T> {

    private int type;
    private String deviceSn;
    private int channelId;
    private String channelName;
    private int channelCount;
    private int streamCount;
    /**
     * The same bit set as Channel: ABILITY_CALL, ABILITY_PTZ and ABILITY_NVR_CALL.
     */
    private int channelAbility;
    /**
     * An int, unlike the boolean online of VideoChannelsBean, so a copy from there maps true to 1.
     */
    private int online;

    public PlayBean() {
    }

    /**
     * Argument order matches the field order; swapping channelCount and streamCount compiles
     * without error, since both are int.
     */
    public PlayBean(int type, String deviceSn, int channelId, String channelName, int channelCount,
                    int streamCount, int channelAbility, int online) {
        this.type = type;
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelCount = channelCount;
        this.streamCount = streamCount;
        this.channelAbility = channelAbility;
        this.online = online;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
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

    public void setChannelAbility(int channelAbility) {
        this.channelAbility = channelAbility;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
