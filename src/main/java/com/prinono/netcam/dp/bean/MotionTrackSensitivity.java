/*
 * Wraps one tracklevel int, which must be given at construction.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 移动侦测-人形跟踪-追踪幅度
 */
public class MotionTrackSensitivity implements Serializable {
    private int tracklevel;

    /**
     * @param tracklevel 追踪幅度 0 静止，1 低 2,中，3高
     */
    public MotionTrackSensitivity(int tracklevel) {
        this.tracklevel = tracklevel;
    }

    public int getTracklevel() {
        return tracklevel;
    }

    /**
     * Neither this setter nor the constructor enforces the 0 to 3 range, so setTracklevel(5)
     * stores 5.
     */
    public void setTracklevel(int tracklevel) {
        this.tracklevel = tracklevel;
    }
}
