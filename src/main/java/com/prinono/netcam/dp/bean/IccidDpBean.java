package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * ICCID of the camera's SIM card, forwarded DP 1013.
 */
public class IccidDpBean implements Serializable {
    private String iccid;

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
}
