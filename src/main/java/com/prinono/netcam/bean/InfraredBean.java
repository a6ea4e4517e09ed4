package com.prinono.netcam.bean;

/**
 * One night-vision choice: its label and the mode value sent to the camera.
 */
public class InfraredBean {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
