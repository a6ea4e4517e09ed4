/*
 * Callback that receives a screen orientation constant computed by OrientationUtil.
 */
package com.prinono.netcam.util;

public interface OrientationListener{
    public void onOrientationChanged(int orientation);
}
