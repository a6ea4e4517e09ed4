package com.telberix.agreement.device.properties;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What each camera product supports, by its product type (the os of the device record): a table
 * of tags, each with a value ("1" for a plain feature, text for a setting such as VIEW or
 * LENS_ROTATION_ANGLE). A product type not in the table is a plain Wi-Fi camera (DEFAULT).
 */
public class PropertiesLoader {
    private static volatile PropertiesLoader sInstance;

    /** Tags of a plain Wi-Fi camera, the base of every product. */
    private static final String[] DEFAULT = {
            "SDCARD", "TALKBACK", "VOICE", "HD_SD", "AUTORECORD", "TZ", "INFRARED_SWITCH",
            "CLOUD_STORAGE", "CLOUD_STORAGE_MIN_VERSION=0.0.0", "MAC", "FIRMWARE_UPGRADE",
            "PROTECTION", "PICTURE_QUALITY", "VOLUME", "LED", "MESSAGE_TYPE=2", "SCAN_QR"
    };

    private final Map<Integer, Map<String, String>> mTable = new HashMap<>();
    private final Map<String, String> mDefault;

    public static PropertiesLoader getInstance() {
        if (sInstance == null) {
            synchronized (PropertiesLoader.class) {
                if (sInstance == null) {
                    sInstance = new PropertiesLoader();
                }
            }
        }
        return sInstance;
    }

    private PropertiesLoader() {
        mDefault = Collections.unmodifiableMap(tags(DEFAULT));
        // battery cameras: sleep between events, woken by PIR
        put(14, "BATTERY", "BATTERY_INFO", "LITEOS_DEVICE", "SUPPORT_PIR", "FAST_P2P", "HANGUP", "-LED");
        put(15, "BATTERY", "BATTERY_INFO", "LITEOS_DEVICE", "SUPPORT_PIR", "SUPPORT_RF433", "FAST_P2P", "-LED");
        // 4G cameras with a SIM card
        put(18, "FLOW_RECHARGE", "WIREDMODE", "-SDCARD", "-AUTORECORD", "-MAC");
        put(19, "FLOW_RECHARGE", "BATTERY", "LITEOS_DEVICE", "SUPPORT_PIR", "FAST_P2P", "-SDCARD", "-MAC");
        // pan/tilt camera with Bluetooth and detection areas
        put(29, "REMOTE_CONTROL", "PTZ_RESET", "SHARE_HEAD_SPEED", "LENS_ROTATION_ANGLE=12",
                "LOCATION_COLLECT", "WHITE_LIGHT", "HIDE_INFRARED_AUTO", "SUPER_HD", "LAND_USE_CASE");
        // gun and ball camera pair with optical zoom
        put(52, "GUNBALL", "FOCUS", "CAMERA_ZOOM", "REMOTE_CONTROL", "SUPER_HD", "VOLUME_LEVEL",
                "LAND_USE_CASE", "MESSAGE_TYPE=2,3");
        // panoramic (fisheye) camera
        put(0x87, "VIEW=鱼缸", "LAND_USE_CASE", "FACE_RECOGNITION", "MESSAGE_TYPE=2,3,4");
        // 4G pan/tilt cameras
        put(148, "FLOW_RECHARGE", "REMOTE_CONTROL", "PTZ_RESET", "LENS_ROTATION_ANGLE=12", "LAND_USE_CASE", "-MAC");
        put(166, "FLOW_RECHARGE", "-MAC", "REMOTE_CONTROL", "PTZ_RESET", "LENS_ROTATION_ANGLE=12", "BATTERY",
                "BATTERY_INFO", "LITEOS_DEVICE", "SUPPORT_PIR", "FAST_P2P");
    }

    /**
     * A product is DEFAULT plus its own tags; "-TAG" takes a DEFAULT tag away, "TAG=value" gives
     * a value.
     */
    private void put(int os, String... own) {
        Map<String, String> tags = new HashMap<>(mDefault);
        for (String tag : own) {
            if (tag.startsWith("-")) {
                tags.remove(tag.substring(1));
            } else {
                tags.putAll(tags(new String[]{tag}));
            }
        }
        mTable.put(os, Collections.unmodifiableMap(tags));
    }

    private static Map<String, String> tags(String[] list) {
        Map<String, String> tags = new HashMap<>();
        for (String tag : list) {
            int eq = tag.indexOf('=');
            if (eq < 0) {
                tags.put(tag, "1");
            } else {
                tags.put(tag.substring(0, eq), tag.substring(eq + 1));
            }
        }
        return tags;
    }

    private Map<String, String> tagsOf(int os) {
        Map<String, String> tags = mTable.get(os);
        return tags != null ? tags : mDefault;
    }

    /**
     * True when the product has the tag with a value other than "0".
     */
    public boolean hasProperty(int os, String tag) {
        String value = tagsOf(os).get(tag);
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    /**
     * The tag's value for the product, null when it has none.
     */
    public String property(int os, String tag) {
        return tagsOf(os).get(tag);
    }

    /**
     * The tag's value for the product, "" when it has none. With useDefault a product lacking the
     * tag gets the value of a plain camera.
     */
    public String findTagValueByOs(int os, String tag, boolean useDefault) {
        String value = tagsOf(os).get(tag);
        if (value == null && useDefault) {
            value = mDefault.get(tag);
        }
        return value == null ? "" : value;
    }

    /**
     * Night vision without the automatic infrared mode.
     */
    public boolean hideInfraredAuto(int os) {
        return hasProperty(os, "HIDE_INFRARED_AUTO");
    }

    /**
     * The battery detail page is offered.
     */
    public boolean showBatterInfo(int os) {
        return hasProperty(os, "BATTERY_INFO");
    }

    /**
     * The status light can be switched.
     */
    public boolean showLed(int os) {
        return hasProperty(os, "LED");
    }
}
