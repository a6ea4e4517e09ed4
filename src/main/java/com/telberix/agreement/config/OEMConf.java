package com.telberix.agreement.config;

/**
 * Settings of this build of the app as opposed to its partner (OEM) variants: the OEM name sent
 * to the server, the Wi-Fi name prefix of the cameras' own hotspots and the legal pages.
 */
public class OEMConf {
    /**
     * Hotspots of cameras waiting to be set up are named with this prefix.
     */
    public static final String HSL_CAM_AP_PREFIX = "NetCam-";

    private static final String OEM = "netcam";

    public static String getOEM() {
        return OEM;
    }

    /**
     * True only in the variant of the partner whose pages and help differ; not this build.
     */
    public static boolean isGecurity() {
        return false;
    }

    /**
     * The privacy policy page.
     */
    public static String showPrivacyUrl() {
        return "http://www.vendor.example/privacy.html";
    }

    /**
     * The user agreement (terms of service) page.
     */
    public static String showTreayUrl() {
        return "http://www.vendor.example/agreement.html";
    }
}
