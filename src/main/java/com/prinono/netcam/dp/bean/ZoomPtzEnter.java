/*
 * Wraps one foscuscontrol int, which is first set by the only constructor.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 聚焦按钮
 */
public class ZoomPtzEnter implements Serializable {
    private int foscuscontrol;

    /**
     * @param foscuscontrol 聚焦信息 0 停止，1 手动聚焦 2,自动聚焦
     */
    public ZoomPtzEnter(int foscuscontrol) {
        this.foscuscontrol = foscuscontrol;
    }

    public int getFoscuscontrol() {
        return foscuscontrol;
    }

    /**
     * Values outside the documented 0 to 2 range are stored unchanged, here and in the
     * constructor.
     */
    public void setFoscuscontrol(int foscuscontrol) {
        this.foscuscontrol = foscuscontrol;
    }
}
