/*
 * Carries two ints, PirEnable and Sensor, through plain accessors; both default to zero and the
 * setters accept any value without checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

//  PIR控制
public class LuLiteosPIREnter implements Serializable {
    private int PirEnable;
    private int Sensor;


    public int getPirEnable() {
        return PirEnable;
    }

    public void setPirEnable(int pirEnable) {
        PirEnable = pirEnable;
    }

    public int getSensor() {
        return Sensor;
    }

    public void setSensor(int sensor) {
        Sensor = sensor;
    }
}
