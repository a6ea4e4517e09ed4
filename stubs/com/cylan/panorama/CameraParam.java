// Stand-in for the vendor SDK's com.cylan.panorama.CameraParam (no registry serves it): the fisheye
// lens parameters handed to the panoramic view.
package com.cylan.panorama;

public class CameraParam {
    /** Lens circle centre and radius in picture pixels. */
    public final double cx;
    public final double cy;
    public final double r;
    /** Picture size in pixels. */
    public final double width;
    public final double height;
    /** Field of view in degrees. */
    public final double fov;

    public CameraParam(double cx, double cy, double r, double width, double height, double fov) {
        this.cx = cx;
        this.cy = cy;
        this.r = r;
        this.width = width;
        this.height = height;
        this.fov = fov;
    }

    /** Parameters for a ceiling-mounted camera whose config is not known: a centred 180° circle. */
    public static CameraParam getTopPreset() {
        return new CameraParam(640, 640, 640, 1280, 1280, 180);
    }
}
