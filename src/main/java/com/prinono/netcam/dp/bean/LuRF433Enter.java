/*
 * Carries two ints, Rf433Enable and Config, through plain accessors; both default to zero and the
 * setters store any value without checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

//  433电池开关设置
public class LuRF433Enter implements Serializable {
    private int Rf433Enable;
    private int Config;

    public int getRf433Enable() {
        return Rf433Enable;
    }

    public void setRf433Enable(int rf433Enable) {
        Rf433Enable = rf433Enable;
    }

    public int getConfig() {
        return Config;
    }

    public void setConfig(int config) {
        Config = config;
    }
}
