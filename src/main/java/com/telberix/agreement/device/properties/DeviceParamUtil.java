package com.telberix.agreement.device.properties;

import android.text.TextUtils;

import com.telberix.agreement.utils.Utils;

/**
 * Feature checks for a camera, from its product type (os, see PropertiesLoader), its network
 * state and whether it is shared with this account. Features that change a camera are offered to
 * its owner only, not to accounts it is shared with.
 */
public class DeviceParamUtil {
    public static final PropertiesLoader loader = PropertiesLoader.getInstance();

    /**
     * net is the network type: 0 offline, 1 Wi-Fi, 3 mobile, 10 wired.
     */
    public static boolean isDevOnLine(int net) {
        return net > 0;
    }

    /**
     * True when another account shared the camera with this one.
     */
    public static boolean isShareDev(String shareAccount, int os) {
        return !TextUtils.isEmpty(shareAccount);
    }

    /**
     * Cloud storage is offered by this build of the app.
     */
    public static boolean isEnableCloudStorage() {
        return Utils.g_current_oem != Utils.g_oem_conring;
    }

    public static boolean hasCloudStorage(int os) {
        return loader.hasProperty(os, "CLOUD_STORAGE");
    }

    /**
     * True when the firmware version (dotted numbers such as "3.1.12") is at least the product's
     * minimum for cloud storage.
     */
    public static boolean overMinCloudStorageVersion(int os, String version) {
        String min = loader.findTagValueByOs(os, "CLOUD_STORAGE_MIN_VERSION", false);
        if (TextUtils.isEmpty(min)) {
            return true;
        }
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = min.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? number(have[i]) : 0;
            int n = i < need.length ? number(need[i]) : 0;
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }

    private static int number(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    public static boolean hasAlexa(int os, String cid) {
        return loader.hasProperty(os, "ALEXA");
    }

    public static boolean hasOss(int os, String cid) {
        return hasCloudStorage(os);
    }

    /**
     * The AI message types of the product, joined by commas (2 human, 3 and 4 vehicle and face
     * ...), null when it has none.
     */
    public static String getMessageType(int os) {
        String type = loader.findTagValueByOs(os, "MESSAGE_TYPE", false);
        return TextUtils.isEmpty(type) ? null : type;
    }

    public static boolean hasFaceRecognitionSwitch(int os) {
        return loader.hasProperty(os, "FACE_RECOGNITION");
    }

    /**
     * The stream can be switched between HD and SD.
     */
    public static boolean hasHD_SD(int os) {
        return loader.hasProperty(os, "HD_SD");
    }

    public static boolean supportSuperHD(int os) {
        return loader.hasProperty(os, "SUPER_HD");
    }

    public static boolean hasMac(int os) {
        return loader.hasProperty(os, "MAC");
    }

    public static boolean hasSDCard(int os) {
        return loader.hasProperty(os, "SDCARD");
    }

    public static boolean hasVolumeControl(int os) {
        return loader.hasProperty(os, "VOLUME");
    }

    public static boolean supportVolumeLevel(int os) {
        return loader.hasProperty(os, "VOLUME_LEVEL");
    }

    public static boolean supportBatteryState(int os) {
        return loader.hasProperty(os, "BATTERY");
    }

    public static boolean isSupportTalkBack(int os) {
        return loader.hasProperty(os, "TALKBACK");
    }

    public static boolean isSupportVoice(int os) {
        return loader.hasProperty(os, "VOICE");
    }

    /**
     * Panoramic products, whose view is a fisheye ("鱼缸") or round ("圆形") picture.
     */
    public static boolean isPanoram(int os) {
        String view = loader.property(os, "VIEW");
        return "鱼缸".equals(view) || "圆形".equals(view);
    }

    /**
     * Products that sleep between events and need the quick peer connection.
     */
    public static boolean isFastP2P(int os) {
        return loader.hasProperty(os, "FAST_P2P");
    }

    /**
     * The camera can read a QR code from the phone's screen to join a network.
     */
    public static boolean isSupportScanQR(int os, String cid) {
        return loader.hasProperty(os, "SCAN_QR");
    }

    /**
     * The live view shows the hint to turn the phone for landscape.
     */
    public static boolean showLandUseCase(int os) {
        return loader.hasProperty(os, "LAND_USE_CASE");
    }

    public static boolean showFirmwareUpgrade(int os, String shareAccount) {
        return !isShareDev(shareAccount, os) && loader.hasProperty(os, "FIRMWARE_UPGRADE");
    }

    public static boolean hasProtection(int os, String shareAccount) {
        return !isShareDev(shareAccount, os) && loader.hasProperty(os, "PROTECTION");
    }

    public static boolean supportWhiteLight(int os, String shareAccount) {
        return !isShareDev(shareAccount, os) && loader.hasProperty(os, "WHITE_LIGHT");
    }

    public static boolean hasRemoteControl(int os, String shareAccount) {
        return !isShareDev(shareAccount, os) && loader.hasProperty(os, "REMOTE_CONTROL");
    }

    public static boolean hasCameraZoom(int os, String shareAccount) {
        return !isShareDev(shareAccount, os) && loader.hasProperty(os, "CAMERA_ZOOM");
    }
}
