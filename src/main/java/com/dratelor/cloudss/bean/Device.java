/*
 * Immutable holder of a device serial, which BasePlayHelper.connect passes to the player.
 */
package com.dratelor.cloudss.bean;

/**
 * A device being played: its serial.
 */
public class Device {

    private final String sn;

    public Device(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
