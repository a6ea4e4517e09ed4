// Stand-in for com.king.mlkit.vision.camera.config.CameraConfig (MLKit camera scanning library),
// which no package registry this build uses serves. The camera settings handed to CameraScan;
// there is no camera in this build, so it only carries them. Only the members the app calls.
package com.king.mlkit.vision.camera.config;

public class CameraConfig {
}
