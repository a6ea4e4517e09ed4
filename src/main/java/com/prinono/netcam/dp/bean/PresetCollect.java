package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * One PTZ preset, forwarded DP 1000 (and an item of the 1001 list).
 */
public class PresetCollect implements Serializable {
    /**
     * Request kind: 1 add, 2 go to, 3 delete. The reply carries the same type.
     */
    public int type;
    /**
     * Set by the device in a reply; 1 on an add means the preset limit was reached.
     */
    public int code;
    /**
     * Slot on the device; -1 asks the device to pick one when adding.
     */
    public int index;
    public String name;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }
}
