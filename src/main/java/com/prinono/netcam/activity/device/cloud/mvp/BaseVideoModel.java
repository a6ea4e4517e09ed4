/*
 * Base for the player models, keeping the presenter that each model reports its result to.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

public abstract class BaseVideoModel implements VideoPlayerContact.PlayerModel {
    protected VideoPlayerContact.PlayerPresent present;
    public BaseVideoModel(VideoPlayerContact.PlayerPresent present) {
        this.present = present;
    }
}
