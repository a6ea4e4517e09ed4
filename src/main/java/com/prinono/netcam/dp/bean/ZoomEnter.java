/*
 * Wraps one zoomcontrol int, which is first set by the only constructor.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 伸缩按钮
 */
public class ZoomEnter implements Serializable {
    private int zoomcontrol;

    /**
     * @param zoomcontrol 缩放信息 0 停止，1 拉近 2,缩小
     */
    public ZoomEnter(int zoomcontrol) {
        this.zoomcontrol = zoomcontrol;
    }

    public int getZoomcontrol() {
        return zoomcontrol;
    }

    /**
     * Nothing keeps values within the documented 0 to 2 range, here or in the constructor.
     */
    public void setZoomcontrol(int zoomcontrol) {
        this.zoomcontrol = zoomcontrol;
    }
}
