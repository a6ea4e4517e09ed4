package com.telberix.agreement.utils;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.telberix.agreement.config.OEMConf;

/**
 * Helpers for adding a camera through its Wi-Fi hotspot.
 */
public class BindUtils {
    /** Security of a Wi-Fi network, as getSecurity returns it and Function.CreateWifiInfo takes it. */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    /**
     * What a camera answers to a ping on its hotspot. Field types follow MsgCidData, which the
     * screens fill from it.
     */
    public static class DevicePortrait {
        public String cid;
        public int os;
        public int net;
        public String ip;
        public int port;
        public String version;
        public String mac;

        @Override
        public String toString() {
            return "DevicePortrait{cid=" + cid + ", os=" + os + ", net=" + net + ", ip=" + ip + ", port=" + port
                    + ", version=" + version + ", mac=" + mac + "}";
        }
    }

    /** True when ssid (quoted or not) is a camera hotspot. */
    public static boolean isCylanWifi(String ssid) {
        String name = NetUtils.removeDoubleQuotes(ssid);
        return !TextUtils.isEmpty(name) && name.startsWith(OEMConf.HSL_CAM_AP_PREFIX);
    }

    /** Security of a scanned network, from its capabilities such as "[WPA2-PSK-CCMP][ESS]". */
    public static int getSecurity(ScanResult result) {
        String cap = result == null || result.capabilities == null ? "" : result.capabilities;
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}
