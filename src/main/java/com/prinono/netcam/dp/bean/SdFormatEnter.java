/*
 * Wraps one sdformat int, zero by default, which its setter stores without checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * 格式化存储卡
 */
public class SdFormatEnter implements Serializable {
    private int sdformat;

    public int getSdformat() {
        return sdformat;
    }

    public void setSdformat(int sdformat) {
        this.sdformat = sdformat;
    }
}
