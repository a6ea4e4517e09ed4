/*
 * Carries two int flags, boltenable and domeenable, with plain accessors; both default to zero and
 * any int is stored unchanged.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 获取设备返回的持枪状态
 */
public class GunballEnter implements Serializable {
    private int boltenable;
    private int domeenable;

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
}
