// Stand-in for com.king.mlkit.vision.camera.config.ResolutionCameraConfig (MLKit camera scanning
// library), which no package registry this build uses serves. Asks for a preview size fitting the
// screen; there is no camera in this build, so there is nothing to size. Only the members the app
// calls.
package com.king.mlkit.vision.camera.config;

import android.content.Context;

public class ResolutionCameraConfig extends CameraConfig {

    public ResolutionCameraConfig(Context context) {
    }
}
