/*
 * Holds seven int values: the boltenable and domeenable pair also found in GunballEnter, plus
 * maxlevel, maxvert, curlevel, curvert and motostatus. Each has a plain getter and setter with no
 * checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 获取设备返回的持枪状态
 */
public class GunballParamsEnter implements Serializable {
    private int boltenable;
    private int domeenable;
    /**
     * The max and cur pairs are independent fields: nothing keeps curlevel within maxlevel or
     * curvert within maxvert, so a caller that compares them must check the values itself.
     */
    private int maxlevel;
    private int maxvert;
    private int curlevel;
    private int curvert;
    private int motostatus;

    public int getBoltenable() {
        return boltenable;
    }

    public void setBoltenable(int boltenable) {
        this.boltenable = boltenable;
    }

    public int getDomeenable() {
        return domeenable;
    }

    public void setDomeenable(int domeenable) {
        this.domeenable = domeenable;
    }

    public int getMaxlevel() {
        return maxlevel;
    }

    public void setMaxlevel(int maxlevel) {
        this.maxlevel = maxlevel;
    }

    public int getMaxvert() {
        return maxvert;
    }

    public void setMaxvert(int maxvert) {
        this.maxvert = maxvert;
    }

    public int getCurlevel() {
        return curlevel;
    }

    public void setCurlevel(int curlevel) {
        this.curlevel = curlevel;
    }

    public int getCurvert() {
        return curvert;
    }

    public void setCurvert(int curvert) {
        this.curvert = curvert;
    }

    public int getMotostatus() {
        return motostatus;
    }

    public void setMotostatus(int motostatus) {
        this.motostatus = motostatus;
    }
}
