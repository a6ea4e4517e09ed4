/*
 * Wraps one LedMode int, zero by default, which its setter stores as given.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * led灯亮度
 */
public class LuLEDEnter implements Serializable {
    private int LedMode;

    public int getLedMode() {
        return LedMode;
    }

    public void setLedMode(int ledMode) {
        LedMode = ledMode;
    }
}
