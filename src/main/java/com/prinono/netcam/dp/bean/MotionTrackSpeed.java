/*
 * Wraps one trackspeed int, which must be given at construction because no no-arg constructor
 * exists.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 移动侦测-人形跟踪-追踪速度
 */
public class MotionTrackSpeed implements Serializable {
    private int trackspeed;

    /**
     * @param trackspeed 追踪速度 0 静止，1 低 2,中，3高
     */
    public MotionTrackSpeed(int trackspeed) {
        this.trackspeed = trackspeed;
    }

    public int getTrackspeed() {
        return trackspeed;
    }

    /**
     * There is no range check here or in the constructor, so a value of 7 is stored as 7.
     */
    public void setTrackspeed(int trackspeed) {
        this.trackspeed = trackspeed;
    }
}
