/*
 * Wraps one WorkMode int, zero by default, which setWorkMode overwrites with any value without
 * checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 省电模式切换
 */
public class LuPowerEnter implements Serializable {
    private int WorkMode;

    public int getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(int workMode) {
        WorkMode = workMode;
    }
}
