package com.prinono.netcam.activity.device.addDevice.ap;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.addDevice.InputWifiActivity;
import com.prinono.netcam.activity.device.addDevice.ScanAddActivity;
import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.prinono.netcam.bind.ABindState;
import com.prinono.netcam.bind.BinderContext;
import com.prinono.netcam.bind.BindingState;
import com.prinono.netcam.bind.SetWifiState;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.WifiUtils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.util.List;

/**
 * Adds a camera without typing its CID. First the user gives the Wi-Fi the camera is to join
 * (InputWifiActivity), then the guide page (GuideToSetWifiFragment) has the camera reset. If the
 * phone is on the camera's hotspot, the Wi-Fi goes to the camera over UDP (setwifi); otherwise
 * the phone shows it as a QR code for the camera to read (ScanQrcodeFragment). Either way the
 * steps SetWifiState and BindingState bind the camera and BindResultFragment shows how it went.
 * With extra "isAPLive" the guide only finds the camera on its hotspot and plays it
 * (PlayerVideoActivity). Extras: "dev_serise" the DevType, "from", "cid" (a known camera).
 */
public class BindDeviceActivity extends BaseSessionActivity implements BinderHandler.BindListener,
        GuideToSetWifiFragment.GuideSuerInterface {
    public static final int FRAGMENT_GUIDE = 1;
    public static final int FRAGMENT_BIND_RESULT = 2;
    public static final int FRAGMENT_SCAN_QRCODE = 3;
    /** Not a page: plays the camera found on its hotspot. */
    public static final int FRAGMENT_AP_LIVE = 6;

    private static final int REQUEST_WIFI = 0x21;
    /** The QR step waits 30 s for the bind code; so does httpRequest. */
    private static final int BIND_CODE_MAX_CHECKS = 30;
    private static final long BIND_CODE_CHECK_MS = 1000L;

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    public DevType devType;
    private boolean isAPLive;
    private String cid;
    private String ssid = "";
    private String pwd = "";
    private int security;

    private BinderContext binderContext;
    private BinderHandler binderHandler;
    /** True once the steps of binderContext were started or handed to the QR page. */
    private boolean binderUsed;

    private Fragment current;
    private BindResultFragment resultFragment;
    private ScanQrcodeFragment qrcodeFragment;

    private final Handler handler = new Handler();
    private int bindCodeChecks;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        devType = intent.getParcelableExtra("dev_serise");
        if (devType == null) {
            devType = ScanAddActivity.apType;
        }
        isAPLive = intent.getBooleanExtra("isAPLive", false);
        cid = intent.getStringExtra("cid");
        if (cid == null) {
            // the QR step hands the cid on as text, "" for a camera not known yet
            cid = "";
        }
        LogUtils.i(TAG + " from=" + intent.getStringExtra("from") + " devType=" + devType + " isAPLive=" + isAPLive);
        tb_title.setTitle(isAPLive ? R.string.lu_add_type_ap_connect_title : R.string.lu_add_type_qrcode_title);
        newBinder();
        if (isAPLive) {
            showFragment(FRAGMENT_GUIDE);
        } else {
            startActivityForResult(new Intent(this, InputWifiActivity.class)
                    .putExtra("type", InputWifiActivity.TYPE_FOR_RESULT), REQUEST_WIFI);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_WIFI) return;
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        ssid = data.getStringExtra("ssid");
        pwd = data.getStringExtra("pwd");
        security = securityOf(ssid, pwd);
        binderContext.setPreWifi(ssid, pwd, security);
        showFragment(FRAGMENT_GUIDE);
    }

    /** A fresh set of steps for the next attempt; the old one is stopped. */
    private void newBinder() {
        if (binderContext != null) binderContext.stop();
        if (binderHandler != null) binderHandler.removeCallbacksAndMessages(null);
        binderContext = new BinderContext(this, devType);
        binderContext.setPreWifi(ssid, pwd, security);
        binderContext.addState(new SetWifiState());
        binderContext.addState(new BindingState());
        binderHandler = new BinderHandler(binderContext, this);
        binderUsed = false;
    }

    public void showFragment(int index) {
        Fragment fragment;
        switch (index) {
            case FRAGMENT_GUIDE: {
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                bundle.putString("os", getIntent().getStringExtra("os"));
                bundle.putInt("devType", devType.getTypeId());
                GuideToSetWifiFragment guide = GuideToSetWifiFragment.newInstance(bundle);
                guide.isAPLive = isAPLive;
                guide.setLinsener(this);
                guide.setBindHandler(binderHandler);
                fragment = guide;
                break;
            }
            case FRAGMENT_BIND_RESULT: {
                BindResultFragment result = BindResultFragment.newInstance();
                result.setaContext(binderContext);
                resultFragment = result;
                fragment = result;
                break;
            }
            case FRAGMENT_SCAN_QRCODE: {
                if (binderUsed) newBinder();
                binderUsed = true;
                ScanQrcodeFragment qrcode = ScanQrcodeFragment.getInstance(ssid, pwd, cid, devType);
                qrcode.setBinderHandler(binderHandler);
                qrcodeFragment = qrcode;
                fragment = qrcode;
                break;
            }
            case FRAGMENT_AP_LIVE:
                // PlayerVideoActivity.apDevice holds the camera found by the ping
                startActivity(new Intent(this, PlayerVideoActivity.class).putExtra("isAPLive", true));
                finish();
                return;
            default:
                LogUtils.e(TAG + " no page " + index);
                return;
        }
        current = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_bind_container, fragment)
                .commitAllowingStateLoss();
    }

    /** The phone is on the camera's hotspot apSsid: the Wi-Fi goes to the camera from here. */
    public void setwifi(String apSsid) {
        LogUtils.i(TAG + " setwifi through " + apSsid);
        if (binderUsed) newBinder();
        binderUsed = true;
        binderHandler.start(apSsid);
    }

    /** Guide page, phone not on a camera hotspot. */
    @Override
    public void onSuer() {
        if (isAPLive) {
            // the camera is watched on its own hotspot, which the user joins in the settings
            ToastUtil.showToast(this, getString(R.string.wifi_tips));
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            showFragment(FRAGMENT_SCAN_QRCODE);
        }
    }

    @Override
    public void onBindStart(ABindState state) {
        LogUtils.i(TAG + " step " + state);
        if (!(current instanceof BindResultFragment)) {
            showFragment(FRAGMENT_BIND_RESULT);
        }
    }

    @Override
    public void onBindResult(int result, String cid) {
        // a paused page reads the result back from the cache ("key_binding") on resume
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.setState(result, cid);
        }
    }

    /**
     * The bind code the QR code carries (ScanQrcodeFragment.updateQRcode): the session, which
     * names this account to the server, followed by the time. Needs the app to be logged in; the
     * login is waited for up to 30 s.
     */
    public void httpRequest(String cid) {
        LogUtils.i(TAG + " bind code for cid \"" + cid + "\"");
        handler.removeCallbacks(bindCodeTask);
        bindCodeChecks = 0;
        handler.post(bindCodeTask);
    }

    private final Runnable bindCodeTask = new Runnable() {
        @Override
        public void run() {
            AppConnector connector = AppConnector.getInstance();
            String session = connector.getSession();
            if (connector.isLogin() && !TextUtils.isEmpty(session)) {
                mProgressDialog.dismissDialog();
                if (qrcodeFragment != null && qrcodeFragment.isAdded()) {
                    qrcodeFragment.updateQRcode(session + System.currentTimeMillis());
                }
                return;
            }
            if (bindCodeChecks == 0) {
                mProgressDialog.showDialog(R.string.LOADING);
                connector.loginToServer();
            }
            if (++bindCodeChecks < BIND_CODE_MAX_CHECKS) {
                handler.postDelayed(this, BIND_CODE_CHECK_MS);
            } else {
                // the QR page shows its own timeout and closes the dialog
                LogUtils.e(TAG + " not logged in, no bind code");
            }
        }
    };

    /** Takes the phone back to the user's Wi-Fi when it is still on a camera hotspot. */
    public void recoverWifiConfig(String reason) {
        LogUtils.i(TAG + " recoverWifiConfig: " + reason);
        if (!TextUtils.isEmpty(ssid) && BindUtils.isCylanWifi(WifiUtils.getSSID(this))) {
            WifiUtils.recoveryWiFi(this, ssid, pwd, security);
        }
    }

    /**
     * Security of the user's Wi-Fi (BindUtils.getSecurity values) from the phone's last scan; without
     * a scan result, open for an empty password and PSK otherwise.
     */
    private int securityOf(String ssid, String pwd) {
        try {
            WifiManager wm = NetUtils.getWifiManager(this);
            List<ScanResult> results = wm == null ? null : wm.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (TextUtils.equals(result.SSID, ssid)) {
                        return BindUtils.getSecurity(result);
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG + " no scan results: " + e);
        }
        return TextUtils.isEmpty(pwd) ? 0 : 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (binderContext != null) binderContext.stop();
        if (binderHandler != null) binderHandler.removeCallbacksAndMessages(null);
    }
}
