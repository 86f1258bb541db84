/*
 * Describes one playable channel: its parent Device, channel id, capability bits and the stream
 * tag to connect with. BasePlayHelper reads the serial, id and stream tag to connect, and updates
 * the stream tag after a successful switch.
 */
package com.dratelor.cloudss.bean;

/**
 * One channel of a Device. The ability is a bit set: ABILITY_CALL, ABILITY_PTZ, ABILITY_NVR_CALL.
 */
public class Channel {

    public static final int ABILITY_CALL = 1;
    public static final int ABILITY_PTZ = 2;
    public static final int ABILITY_NVR_CALL = 4;

    private final Device parent;
    private final int channelId;
    /**
     * Bits are tested independently: ability 3 supports call and PTZ but not NVR call; 5 supports
     * call and NVR call.
     */
    private final int ability;
    /**
     * 0 until set; the play screen sets it before connecting.
     */
    private int streamTag;
    private boolean ptzLayoutShow;

    public Channel(Device parent, int channelId, int ability) {
        this.parent = parent;
        this.channelId = channelId;
        this.ability = ability;
    }

    public Device getParent() {
        return parent;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getStreamTag() {
        return streamTag;
    }

    public void setStreamTag(int streamTag) {
        this.streamTag = streamTag;
    }

    public boolean isSupportCall() {
        return (ability & ABILITY_CALL) != 0;
    }

    public boolean isSupportNvrCall() {
        return (ability & ABILITY_NVR_CALL) != 0;
    }

    public boolean isSupportPtz() {
        return (ability & ABILITY_PTZ) != 0;
    }

    public boolean isPtzLayoutShow() {
        return ptzLayoutShow;
    }

    public void setPtzLayoutShow(boolean ptzLayoutShow) {
        this.ptzLayoutShow = ptzLayoutShow;
    }
}
