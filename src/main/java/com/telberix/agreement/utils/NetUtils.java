package com.telberix.agreement.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Network type and Wi-Fi names in the form the screens use.
 */
public class NetUtils {

    /** 0 no network, 1 Wi-Fi or wired, 2 mobile data. */
    public static int getJfgNetType(Context ctx) {
        int type = NetUtil.getNetworkType(ctx);
        if (type == -1) {
            return 0;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 1;
    }

    /** Name of the current network: the SSID on Wi-Fi, else the carrier's name; "" without network. */
    public static String getNetName(Context ctx) {
        int type = NetUtil.getNetworkType(ctx);
        if (type == -1) return "";
        if (type == ConnectivityManager.TYPE_WIFI) {
            return WifiUtils.getSSID(ctx);
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) return "";
        String name = info.getExtraInfo();
        return removeDoubleQuotes(name == null ? info.getTypeName() : name);
    }

    public static WifiManager getWifiManager(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** "\"abc\"" gives "abc"; text without surrounding quotes is returned as is, null as "". */
    public static String removeDoubleQuotes(String str) {
        if (str == null) return "";
        int len = str.length();
        if (len > 1 && str.charAt(0) == '"' && str.charAt(len - 1) == '"') {
            return str.substring(1, len - 1);
        }
        return str;
    }
}
