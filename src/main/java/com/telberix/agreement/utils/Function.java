/*
 * Builds a WifiConfiguration from an SSID, a password and a BindUtils security value, then joins
 * that network through WifiManager. CreateWifiInfo quotes the SSID and password and sets WEP,
 * WPA/WPA2 PSK or open settings. configWifi looks for a stored network with the same quoted SSID,
 * adds config only when none matches, and enables the chosen network id.
 */
package com.telberix.agreement.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Builds Wi-Fi configurations and joins them through WifiManager (the way below Android 10).
 */
public class Function {
    private static final String TAG = "Function";

    /**
     * A configuration for ssid with password pwd; type is one of BindUtils' security values
     * (BindUtils.getSecurity).
     */
    public static WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Stripping and re-adding quotes turns both Cam and "Cam" into "Cam", the quoted form that
        // configWifi compares with stored networks.
        config.SSID = "\"" + NetUtils.removeDoubleQuotes(ssid) + "\"";
        if (type == BindUtils.SECURITY_WEP) {
            // A quoted WEP key is an ASCII passphrase. It sits in slot 0, which wepTxKeyIndex
            // selects below.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == BindUtils.SECURITY_PSK || type == BindUtils.SECURITY_EAP) {
            // EAP networks need a certificate setup this app does not offer; PSK is tried instead.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            // Both RSN and WPA protocols and both TKIP and CCMP ciphers are allowed, so WPA and
            // WPA2 access points both match.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            // An open network has no key management and no password.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Joins the network of config: a stored network with the same SSID is reused, otherwise
     * config is added. True when the network was enabled.
     */
    public static boolean configWifi(WifiManager wifiManager, WifiConfiguration config) {
        if (wifiManager == null || config == null) return false;
        // addNetwork also returns -1 when it fails, so the single check below covers both the
        // lookup and the add.
        int netId = -1;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration c : list) {
                // The first stored match is reused as it is. Its saved settings are kept and the
                // password in config is not applied to it.
                if (c != null && TextUtils.equals(c.SSID, config.SSID)) {
                    netId = c.networkId;
                    break;
                }
            }
        }
        if (netId == -1) {
            netId = wifiManager.addNetwork(config);
        }
        if (netId == -1) {
            Log.e(TAG, "configWifi: cannot add " + config.SSID);
            return false;
        }
        // Passing true asks WifiManager to disable the other networks so the device moves to this
        // one.
        boolean enabled = wifiManager.enableNetwork(netId, true);
        Log.i(TAG, "configWifi: " + config.SSID + " netId " + netId + " enabled " + enabled);
        return enabled;
    }
}
