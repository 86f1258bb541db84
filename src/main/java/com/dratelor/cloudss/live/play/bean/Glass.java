/*
 * Ties a window number to the channel it shows and the BasePlayHelper playing it. The play screen
 * maps the helper's player id to this number and looks the glass up by the window number carried
 * in player events.
 */
package com.dratelor.cloudss.live.play.bean;

import com.dratelor.cloudss.bean.Channel;
import com.dratelor.cloudss.live.play.player.BasePlayHelper;

/**
 * One play window: its number, the channel it shows and the helper that plays it.
 */
public class Glass {

    private final int no;
    private final Channel channel;
    private final BasePlayHelper playHelper;

    public Glass(int no, Channel channel, BasePlayHelper playHelper) {
        this.no = no;
        this.channel = channel;
        this.playHelper = playHelper;
    }

    public int getNo() {
        return no;
    }

    public Channel getChannel() {
        return channel;
    }

    public BasePlayHelper getPlayHelper() {
        return playHelper;
    }
}
