package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * SD card state, forwarded DP 1022 (the reply to 1023). total and free are in KB.
 */
public class SdStatusEnter implements Serializable {
    private int sdstatus;
    private long total;
    private long free;

    public int getSdstatus() {
        return sdstatus;
    }

    public void setSdstatus(int sdstatus) {
        this.sdstatus = sdstatus;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }
}
