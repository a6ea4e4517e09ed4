package com.telberix.agreement.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * The phone's Wi-Fi: state, current SSID and switching back to the user's network after a
 * camera hotspot.
 */
public class WifiUtils {
    private static final String TAG = "WifiUtils";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static boolean isWifiEnabled(Context ctx) {
        WifiManager wm = ctx == null ? null : NetUtils.getWifiManager(ctx);
        return wm != null && wm.isWifiEnabled();
    }

    /** SSID of the joined Wi-Fi without quotes; "" when not on Wi-Fi or the SSID is hidden from the app. */
    public static String getSSID(Context ctx) {
        WifiManager wm = ctx == null ? null : NetUtils.getWifiManager(ctx);
        if (wm == null || !wm.isWifiEnabled()) return "";
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) return "";
        String ssid = NetUtils.removeDoubleQuotes(info.getSSID());
        return UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /** Switches to the stored network named ssid. False when it is not stored or cannot be enabled. */
    public static boolean convertWiFi(Context ctx, String ssid) {
        if (ctx == null || TextUtils.isEmpty(ssid)) return false;
        WifiManager wm = NetUtils.getWifiManager(ctx);
        if (wm == null) return false;
        int netId = findNetworkId(wm, ssid);
        if (netId == -1) {
            Log.e(TAG, "convertWiFi: " + ssid + " is not a stored network");
            return false;
        }
        boolean enabled = wm.enableNetwork(netId, true);
        wm.reconnect();
        Log.i(TAG, "convertWiFi: " + ssid + " enabled " + enabled);
        return enabled;
    }

    /**
     * Joins the user's network again (after the camera hotspot): the stored entry when there is
     * one, else a new one from pwd and security (BindUtils.getSecurity values).
     */
    public static boolean recoveryWiFi(Context ctx, String ssid, String pwd, int security) {
        if (ctx == null || TextUtils.isEmpty(ssid)) return false;
        String name = NetUtils.removeDoubleQuotes(ssid);
        if (name.equals(getSSID(ctx))) return true;
        if (convertWiFi(ctx, name)) return true;
        WifiManager wm = NetUtils.getWifiManager(ctx);
        WifiConfiguration config = Function.CreateWifiInfo(name, pwd == null ? "" : pwd, security);
        return Function.configWifi(wm, config);
    }

    private static int findNetworkId(WifiManager wm, String ssid) {
        String quoted = "\"" + NetUtils.removeDoubleQuotes(ssid) + "\"";
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration c : list) {
                if (c != null && TextUtils.equals(c.SSID, quoted)) {
                    return c.networkId;
                }
            }
        }
        return -1;
    }
}
