/*
 * Holds one KeepHeart int that starts at 5 rather than zero; setKeepHeart replaces it with any
 * int, zero or negative included, without checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 设备保活
 */
public class LuHeartBeatEnter implements Serializable {
    /**
     * 请求频率，单位s
     */
    private int KeepHeart = 5;

    public int getKeepHeart() {
        return KeepHeart;
    }

    public void setKeepHeart(int keepHeart) {
        KeepHeart = keepHeart;
    }
}
