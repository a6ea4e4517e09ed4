package com.prinono.netcam.dp.bean;

import java.io.Serializable;

/**
 * Speaker volume of the camera: set with forwarded DP 1015, read with 1016.
 */
public class VolumeEnter implements Serializable {
    private int volume;

    public VolumeEnter(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
