package com.prinono.netcam;

/**
 * App-wide flags shared between screens.
 */
public class APPContants {
    /**
     * True while a history (recorded video) playback screen is open; live play waits until it is
     * false again.
     */
    public static boolean isHistory = false;
}
