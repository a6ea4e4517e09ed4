package com.prinono.netcam.activity.device.addDevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.ble.BleServer;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.WifiUtils;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;
import com.ys.module.util.edit.EditTextUtil;

/**
 * The user types the Wi-Fi (SSID, password) the camera is to join; the phone's current Wi-Fi is
 * filled in. Extra "type": TYPE_AP goes on to APWifiActivity (the phone joins the camera's
 * hotspot), TYPE_BLE finds the camera over Bluetooth and goes on to BindResultActivity, which
 * sends the Wi-Fi; TYPE_FOR_RESULT hands "ssid" and "pwd" back to the caller. Both provisioning
 * paths also hand on "random", the bind code the camera gives the server.
 */
public class InputWifiActivity extends BaseSessionActivity implements View.OnClickListener {
    public static final int TYPE_FOR_RESULT = 0;
    public static final int TYPE_AP = 1;
    public static final int TYPE_BLE = 2;

    private static final int REQUEST_ENABLE_BT = 0x31;
    private static final long BLE_CHECK_INTERVAL_MS = 500L;
    /** 30 s at BLE_CHECK_INTERVAL_MS for the camera to be found and connected. */
    private static final int BLE_MAX_CHECKS = 60;

    private int type;
    private EditText etSsid;
    private EditText etPwd;
    private ImageView ivPwdEye;
    private TextView tvBleState;
    private final Handler handler = new Handler();
    private int bleChecks;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_input_wifi;
    }

    @Override
    protected void init() {
        type = getIntent().getIntExtra("type", TYPE_FOR_RESULT);
        TitleBar tbTitle = findViewById(R.id.tb_title);
        if (type == TYPE_AP) {
            tbTitle.setTitle(R.string.lu_add_type_ap_net_title);
        } else if (type == TYPE_BLE) {
            tbTitle.setTitle(R.string.lu_add_type_bluetooth_title);
        } else {
            tbTitle.setTitle(R.string.input_wifi_title);
        }
        etSsid = findViewById(R.id.et_wifi_ssid);
        etPwd = findViewById(R.id.et_wifi_pwd);
        ivPwdEye = findViewById(R.id.iv_wifi_pwd_eye);
        tvBleState = findViewById(R.id.tv_ble_state);
        ivPwdEye.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        // the camera's own hotspot is no Wi-Fi to hand it
        String current = WifiUtils.getSSID(this);
        if (!TextUtils.isEmpty(current) && !BindUtils.isCylanWifi(current)) {
            EditTextUtil.setTextContent(current, etSsid);
        }
        if (type == TYPE_BLE) {
            startBle();
        }
    }

    /** Starts looking for the camera over Bluetooth, asking to turn Bluetooth on first when it is off. */
    private void startBle() {
        BleServer ble = BleServer.getInstance();
        ble.setContext(this);
        ble.setDelegate(new BleServer.BleServerDelegate() {
            @Override
            public void scan_notify() {
                runOnUiThread(() -> showBleState(getString(R.string.input_wifi_ble_found, BleServer.getInstance().getBleName())));
            }

            @Override
            public void ble_bind_result(int state) {
                LogUtils.i(TAG + " ble_bind_result " + state);
            }
        });
        if (ble.startBle()) {
            showBleState(getString(R.string.input_wifi_ble_searching));
            return;
        }
        showBleState(getString(R.string.input_wifi_ble_off));
        try {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } catch (RuntimeException e) {
            // no Bluetooth settings screen, or the permission to ask is missing
            LogUtils.e(TAG + " cannot ask to turn Bluetooth on: " + e);
        }
    }

    private void showBleState(String text) {
        tvBleState.setVisibility(View.VISIBLE);
        tvBleState.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && BleServer.getInstance().startBle()) {
            showBleState(getString(R.string.input_wifi_ble_searching));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wifi_pwd_eye) {
            ivPwdEye.setSelected(!ivPwdEye.isSelected());
            EditTextUtil.setPswdVisible(ivPwdEye.isSelected(), etPwd);
        } else if (id == R.id.btn_next) {
            next();
        }
    }

    private void next() {
        String ssid = etSsid.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastTool.showNormalShort(this, R.string.input_wifi_ssid_empty);
            return;
        }
        if (type == TYPE_AP) {
            startActivity(new Intent(this, APWifiActivity.class)
                    .putExtra("type", TYPE_AP)
                    .putExtra("ssid", ssid)
                    .putExtra("pwd", pwd)
                    .putExtra("random", bindCode()));
        } else if (type == TYPE_BLE) {
            waitForBle();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("ssid", ssid).putExtra("pwd", pwd));
            finish();
        }
    }

    /**
     * The code the camera gives the server to be bound to this account: the session, which names
     * the account, followed by the time.
     */
    private static String bindCode() {
        return AppConnector.getInstance().getSession() + System.currentTimeMillis();
    }

    /** Goes on once the camera is connected over Bluetooth, waiting for it up to 30 s. */
    private void waitForBle() {
        BleServer ble = BleServer.getInstance();
        if (ble.isConnected()) {
            startBleBind();
            return;
        }
        if (!ble.bleOpen()) {
            startBle();
            return;
        }
        // connect to the camera found already, or look again
        ble.existConn();
        bleChecks = 0;
        mProgressDialog.showDialog(R.string.input_wifi_ble_searching);
        handler.removeCallbacks(bleCheck);
        handler.postDelayed(bleCheck, BLE_CHECK_INTERVAL_MS);
    }

    private final Runnable bleCheck = new Runnable() {
        @Override
        public void run() {
            if (BleServer.getInstance().isConnected()) {
                mProgressDialog.dismissDialog();
                startBleBind();
            } else if (++bleChecks < BLE_MAX_CHECKS) {
                handler.postDelayed(this, BLE_CHECK_INTERVAL_MS);
            } else {
                mProgressDialog.dismissDialog();
                showBleState(getString(R.string.input_wifi_ble_not_found));
                ToastTool.showNormalShort(InputWifiActivity.this, R.string.input_wifi_ble_not_found);
            }
        }
    };

    private void startBleBind() {
        startActivity(new Intent(this, BindResultActivity.class)
                .putExtra("type", TYPE_BLE)
                .putExtra("ssid", etSsid.getText().toString().trim())
                .putExtra("pwd", etPwd.getText().toString())
                .putExtra("random", bindCode()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // the camera was given the Wi-Fi or the user left: the Bluetooth link is no longer needed
        if (type == TYPE_BLE) {
            BleServer.getInstance().release();
        }
    }
}
