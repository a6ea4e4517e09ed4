/*
 * Holds two values, a float curzoom and an int maxzoom, behind plain getters and setters; both
 * start at zero and are stored without checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 获取设备返回的伸缩状态
 */
public class DeviceZoomEnter implements Serializable {
    private float curzoom;
    private int maxzoom;

    public float getCurzoom() {
        return curzoom;
    }

    public void setCurzoom(float curzoom) {
        this.curzoom = curzoom;
    }

    public int getMaxzoom() {
        return maxzoom;
    }

    public void setMaxzoom(int maxzoom) {
        this.maxzoom = maxzoom;
    }
}
