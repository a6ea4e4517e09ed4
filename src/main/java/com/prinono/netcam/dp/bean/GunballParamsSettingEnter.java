/*
 * Carries a level and a vert int through plain accessors; both default to zero and are stored
 * without range checks.
 */
package com.prinono.netcam.dp.bean;

import java.io.Serializable;

public class GunballParamsSettingEnter implements Serializable {
    private int level;
    private int vert;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVert() {
        return vert;
    }

    public void setVert(int vert) {
        this.vert = vert;
    }

}
