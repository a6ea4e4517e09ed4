/*
 * Holds four int readings, BatVoltage, Charge, Current and SolarVoltage, each with a plain getter
 * and setter. Unlike LuBatteryEnter it has no toString, so printing an instance shows only
 * Object's class-and-hash form.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

public class LuConringBatteryEnter implements Serializable {

    /**
     * 蓝牙电量百分比
     */
    private int BatVoltage;
    /**
     * 蓝牙充电状态
     */
    private int Charge;
    /**
     * 蓝牙当前电流
     */
    private int Current;
    /**
     * 蓝牙太阳能板电压
     */
    private int SolarVoltage;


    /**
     * The accessors are listed in a different order from the fields, which has no effect on
     * behavior.
     */
    public int getSolarVoltage() {
        return SolarVoltage;
    }

    public void setSolarVoltage(int solarVoltage) {
        SolarVoltage = solarVoltage;
    }


    public int getBatVoltage() {
        return BatVoltage;
    }

    public void setBatVoltage(int batVoltage) {
        BatVoltage = batVoltage;
    }

    public int getCharge() {
        return Charge;
    }

    public void setCharge(int charge) {
        Charge = charge;
    }

    public int getCurrent() {
        return Current;
    }

    public void setCurrent(int current) {
        Current = current;
    }

}
