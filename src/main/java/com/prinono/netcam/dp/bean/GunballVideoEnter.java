/*
 * Wraps one switchButton int.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

public class GunballVideoEnter implements Serializable {
    private int switchButton;

    /**
     * As the only constructor, this removes Java's default no-arg one, so every instance must be
     * built with an explicit switchButton value.
     */
    public GunballVideoEnter(int switchButton) {
        this.switchButton = switchButton;
    }

    public int getSwitchButton() {
        return switchButton;
    }

    public void setSwitchButton(int switchButton) {
        this.switchButton = switchButton;
    }
}
