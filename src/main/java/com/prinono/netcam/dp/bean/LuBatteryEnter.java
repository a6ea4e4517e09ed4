/*
 * Holds six int readings, from BatInfo to BatVoltage, with plain accessors and a toString that
 * prints them all.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 该bean为查询蓝牙设备电量，接口请求入参
 */
public class LuBatteryEnter implements Serializable {

    private int BatInfo;
    private int UsbChg;
    private int SolorChg;
    private int bluestatus;
    private int current;
    private int BatVoltage;

    public int getBatInfo() {
        return BatInfo;
    }

    /**
     * Setters for the capitalized fields assign them without "this.". This works because each
     * parameter name differs from its field only in the case of the first letter.
     */
    public void setBatInfo(int batInfo) {
        BatInfo = batInfo;
    }

    public int getUsbChg() {
        return UsbChg;
    }

    public void setUsbChg(int usbChg) {
        UsbChg = usbChg;
    }

    public int getSolorChg() {
        return SolorChg;
    }

    public void setSolorChg(int solorChg) {
        SolorChg = solorChg;
    }

    public int getBluestatus() {
        return bluestatus;
    }

    public void setBluestatus(int bluestatus) {
        this.bluestatus = bluestatus;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getBatVoltage() {
        return BatVoltage;
    }

    public void setBatVoltage(int batVoltage) {
        BatVoltage = batVoltage;
    }

    @Override
    public String toString() {
        // Concatenates the fields in declaration order, so a fresh instance prints
        // LuBatteryEnter{BatInfo=0, UsbChg=0, SolorChg=0, bluestatus=0, current=0, BatVoltage=0}.
        return "LuBatteryEnter{" +
                "BatInfo=" + BatInfo +
                ", UsbChg=" + UsbChg +
                ", SolorChg=" + SolorChg +
                ", bluestatus=" + bluestatus +
                ", current=" + current +
                ", BatVoltage=" + BatVoltage +
                '}';
    }
}
