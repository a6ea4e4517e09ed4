package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * Wi-Fi signal strength of the camera in percent, forwarded DP 1026.
 */
public class LuWiFiSignalEnter implements Serializable {
    private int signal;

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }
}
