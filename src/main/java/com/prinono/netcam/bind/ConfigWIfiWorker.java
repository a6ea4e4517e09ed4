/*
 * Connects the phone to the Wi-Fi network of a given scan result, using the fixed passphrase from
 * getWIFIPWD. run picks the route by platform version. On Android 10 and later it files a
 * NetworkRequest with a WifiNetworkSpecifier and leaves the outcome to the supplied
 * NetworkCallback. On older versions it builds a WifiConfiguration and enables it through
 * WifiManager. Each constructor fills only the manager its route uses: the two-argument one suits
 * the older route and the three-argument one the newer.
 */
package com.prinono.netcam.bind;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telberix.agreement.utils.AndroidVersionUtils;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.Function;
import com.telberix.agreement.utils.NetUtils;
import com.ys.module.log.LogUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ConfigWIfiWorker implements Runnable {
    private static final String TAG = "ConfigWIfiWorker";
    private WifiManager mWifiManager;
    private ScanResult mScanResult;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConfigWIfiWorker(WifiManager wifiManager, ScanResult scanResult) {
        this.mWifiManager = wifiManager;
        this.mScanResult = scanResult;
    }

    public ConfigWIfiWorker(ConnectivityManager connectivityManager, ScanResult scanResult, ConnectivityManager.NetworkCallback networkCallback) {
        this.connectivityManager = connectivityManager;
        this.mScanResult = scanResult;
        this.networkCallback = networkCallback;
    }

    // 删除已有的ssid
    private void removeNetwork(String ssid) {
        // Matches saved entries against the quoted SSID (ssid home is compared with "\"home\""),
        // and disables, removes and saves each match.
        List<WifiConfiguration> cfgList = mWifiManager.getConfiguredNetworks();
        int cfgSize = cfgList == null ? 0 : cfgList.size();
        for (int i = 0; i < cfgSize; i++) {
            WifiConfiguration wifiConfiguration = cfgList.get(i);
            if (TextUtils.equals(wifiConfiguration.SSID, String.format("\"%s\"", ssid))) {
                mWifiManager.disableNetwork(wifiConfiguration.networkId);
                mWifiManager.removeNetwork(wifiConfiguration.networkId);
                mWifiManager.saveConfiguration();
            }
        }
    }

    private boolean setupNetwork(String ssid, String pwd) {
        // Old entries are removed first so addNetwork does not add a second entry for the same
        // SSID. The result is true when addNetwork returned an id other than -1, though
        // enableNetwork is called either way.
        removeNetwork(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = String.format("\"%s\"", ssid);
        config.preSharedKey = String.format("\"%s\"", pwd);
        int id = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(id, true);
        return id != -1;
    }

    @Override
    public void run() {
        if (AndroidVersionUtils.isOverAndroid10()) {
            connectWifi();
        } else {
            WifiConfiguration configuration = getWIfiConfig(mScanResult);
            connectWithHideApi(mWifiManager, configuration);
        }
    }


    private void connectWifi() {
        // The SSID is stripped of its quotes, and the INTERNET capability is removed so that a
        // network without internet access can still satisfy the request; the result arrives only
        // through networkCallback.
        WifiNetworkSpecifier sp = new WifiNetworkSpecifier.Builder().
                setSsid(NetUtils.removeDoubleQuotes(mScanResult.SSID))
                .setWpa2Passphrase(getWIFIPWD())
                .build();
        NetworkRequest nq = new NetworkRequest.Builder().
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI).
                removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).
                setNetworkSpecifier(sp).build();
        connectivityManager.requestNetwork(nq, networkCallback);
    }

    private void oldconnectfunction(WifiConfiguration wifiConfiguration) {
        final boolean setup = setupNetwork(NetUtils.removeDoubleQuotes(wifiConfiguration.SSID), "11111111");
        LogUtils.d("setupNetwork: id: " + setup);

        // Tries the connection up to three times and waits 500 ms after each failure.
        for (int i = 0; i < 3; i++) {
            boolean enableResult = Function.configWifi(mWifiManager, wifiConfiguration);
            LogUtils.i(TAG + "\t" + "第" + i + "次连接" + " enable：" + enableResult);
            if (enableResult) break;
            SystemClock.sleep(500);
        }
    }

    private WifiConfiguration getWIfiConfig(ScanResult result) {
        String ssid = NetUtils.removeDoubleQuotes(result.SSID);
        // Security type comes from the scan result, and the password comes from getWIFIPWD.
        WifiConfiguration configuration = Function.CreateWifiInfo(ssid, getWIFIPWD(), BindUtils.getSecurity(result));
        return configuration;
    }

    private boolean connect2Wifi(WifiConfiguration wifiConfiguration) {
        WifiManager wifiManager = mWifiManager;
        wifiManager.saveConfiguration();
        // 连接wifi，先删除，再添加，再连接目标网络，最多重复10次
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(i * 50);
            boolean needRemove = removeWifiConfigurated(wifiConfiguration.SSID);
            wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
            LogUtils.i("remove ? " + needRemove + " , addNetwork " + (i + 1) + " times , netId: " + wifiConfiguration.networkId);
            if (wifiConfiguration.networkId != -1) break;
        }

        wifiManager.saveConfiguration();
        wifiManager.disconnect();

        boolean enable = false;
        boolean con = false;
        // enableNetwork is retried until it succeeds, and reconnect runs on each pass. The loop
        // ends on the first pass where either one fails, or after pass 5, so it makes at most six
        // passes with waits of 0 to 500 ms. The last reconnect result is returned.
        for (int i = 0; ; i++) {
            if (!enable) {
                enable = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
            }

            con = wifiManager.reconnect();
            SystemClock.sleep(i * 100);
            LogUtils.i(String.format("connectWifi: %s , netId: %d , enable: %s , connected: %s", wifiConfiguration.SSID, wifiConfiguration.networkId, enable, con));
            if (!(enable && con)) {
                break;
            }
            if (i >= 5) {
                break;
            }
        }
        return con;
    }

    @Deprecated
    private boolean removeWifiConfigurated(String ssid) {
        // Removes only the first entry whose SSID equals the quoted name and returns that
        // removal's result. It returns false when the list is null or nothing matches.
        List<WifiConfiguration> wifiConfigurationList = mWifiManager.getConfiguredNetworks();
        if (wifiConfigurationList != null) {
            for (int i = 0; i < wifiConfigurationList.size(); i++) {
                if (wifiConfigurationList.get(i).SSID.equals(
                        "\"" + ssid + "\"")) {
                    LogUtils.i("removeWifiConfigurated: " + ssid);
                    return mWifiManager
                            .removeNetwork(wifiConfigurationList.get(i).networkId);
                }
            }
        }
        return false;
    }

    public static void connectWithHideApi(WifiManager mWifiManager, WifiConfiguration configuration) {
        int netId = -1;
        // A saved network whose SSID equals the configuration's SSID exactly, quotes included, is
        // reused; otherwise the configuration is added. The method returns silently when adding
        // yields -1.
        List<WifiConfiguration> cfgList = mWifiManager.getConfiguredNetworks();
        if (cfgList != null) {
            if (cfgList.size() > 0) {
                for (WifiConfiguration wifiConfiguration : cfgList) {
                    if (TextUtils.equals(wifiConfiguration.SSID, configuration.SSID)) {
                        netId = wifiConfiguration.networkId;
                        break;
                    }
                }
            }
        }
        if (netId == -1) {
            netId = mWifiManager.addNetwork(configuration);
            if (netId == -1) {
                return;
            }
        }
        mWifiManager.enableNetwork(netId, true);
        LogUtils.i("ConnectAp id:" + netId);
    }

    private static void saveConfiguration(WifiManager wifiManager, WifiConfiguration configuration) {
        try {
            Class<WifiManager> manager = WifiManager.class;
            Class<?> listener = Class.forName("android.net.wifi.WifiManager$ActionListener");
            // Looks up WifiManager.save(WifiConfiguration, ActionListener) by reflection and calls
            // it with a null listener. Any failure is printed and otherwise ignored.
            Method method = manager.getMethod("save", WifiConfiguration.class, listener);
            method.invoke(wifiManager, configuration, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void removeNet(WifiManager manager, String ssid) {
        List<WifiConfiguration> cfgList = manager.getConfiguredNetworks();
        if (cfgList == null) return;
        for (int i = 0, len = cfgList.size(); i < len; i++) {
            WifiConfiguration wifiConfiguration = cfgList.get(i);
            // Compares names with all quotes stripped, then waits 50 ms after the removals; an
            // interruption during that wait is only printed.
            if (TextUtils.equals(wifiConfiguration.SSID.replace("\"", ""), ssid)) {
                manager.disableNetwork(wifiConfiguration.networkId);
                boolean remove = manager.removeNetwork(wifiConfiguration.networkId);
                LogUtils.i("remove net: " + ssid + " ret: " + remove);
            }
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private String getWIFIPWD() {
        // The same fixed passphrase serves both connectWifi and getWIfiConfig.
        return "11111111";
    }
}
