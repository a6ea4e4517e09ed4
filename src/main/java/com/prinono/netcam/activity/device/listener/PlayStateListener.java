package com.prinono.netcam.activity.device.listener;

/**
 * Told when live playback starts or stops, so the play controls can follow.
 */
public interface PlayStateListener {
    void onPlayerStateChange(boolean isPlaying);
}
