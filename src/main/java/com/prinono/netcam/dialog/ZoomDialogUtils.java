package com.prinono.netcam.dialog;

import com.prinono.netcam.dp.bean.DeviceZoomEnter;

/**
 * Holds the optical zoom state that the camera reported (forwarded DP 1003) for the zoom
 * controls of the live view.
 */
public class ZoomDialogUtils {
    private DeviceZoomEnter zoom;

    /**
     * Keeps the reported state; a null report is ignored.
     */
    public void setZoom(DeviceZoomEnter zoom) {
        if (zoom == null) return;
        this.zoom = zoom;
    }
}
