/*
 * Screen where the user picks one of six ways to add a camera and Confirm starts the matching
 * flow. The six option views act as a single-choice group through doSelectConfigType, with
 * Bluetooth preselected; selectType holds the chosen view id that confirmBtnAction switches on.
 * Before the bulk permission request, a notice is shown until the user accepts it once, and its
 * other button closes the screen. The direct-AP option opens the system Wi-Fi settings; on return,
 * checkWifi polls the SSID every 500 ms and closes this screen once the phone is on a camera
 * access point. apLiveBtnAction pings a camera over its AP and opens live view, or falls back to
 * the AP guide flow.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.AndroidVersionUtils;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.WifiUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.addDevice.ap.BindDeviceActivity;
import com.prinono.netcam.activity.device.view.LuNetConfigTypeView;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.bind.PingDevice;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.ClientUDP;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LuSelectAddTypeActivity extends BaseSessionActivity {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.add_qrcode_view)
    LuNetConfigTypeView add_qrcode_view;
    @BindView(R.id.add_ap_view)
    LuNetConfigTypeView add_ap_view;
    @BindView(R.id.add_manule_view)
    LuNetConfigTypeView add_manule_view;
    @BindView(R.id.add_manule_qrcode_view)
    LuNetConfigTypeView add_manule_qrcode_view;
    @BindView(R.id.add_ap_connect_view)
    LuNetConfigTypeView add_ap_connect_view;
    @BindView(R.id.add_bluetooth_view)
    LuNetConfigTypeView add_bluetooth_view;

    /**
     * Same object as this; used as the Context for intents and dialogs.
     */
    Context m_context;
    /**
     * Holds the view id of the selected option. -1 matches no case in confirmBtnAction, but init
     * replaces it with the Bluetooth id at once.
     */
    int selectType = -1;

    @Override
    protected void init() {
        m_context = this;
        tb_title.setTitle(R.string.lu_add_type_title);
        add_qrcode_view.setContentInfo(R.string.lu_add_type_qrcode_title, R.string.lu_add_type_qrcode_detail, R.mipmap.type_qrcode);
        add_ap_view.setContentInfo(R.string.lu_add_type_ap_net_title, R.string.lu_add_type_ap_net_detail, R.mipmap.type_ap_net);
        add_manule_view.setContentInfo(R.string.lu_add_type_manule_title, R.string.lu_add_type_manule_detail, R.mipmap.type_manule);
        add_manule_qrcode_view.setContentInfo(R.string.lu_add_type_dev_qrcode_title, R.string.lu_add_type_dev_qrcode_detail, R.mipmap.type_dev_qrcode);
        add_ap_connect_view.setContentInfo(R.string.lu_add_type_ap_connect_title, R.string.lu_add_type_ap_connect_detail, R.mipmap.type_ap_live);
        add_bluetooth_view.setContentInfo(R.string.lu_add_type_bluetooth_title, R.string.lu_add_type_bluetooth_detail, R.mipmap.type_ble);
        doSelectConfigType(R.id.add_bluetooth_view);


        // The flag is saved only in the accept handler, so leaving through the other button shows
        // the notice again next time.
        if (!PreferenceUtil.getBoolean("perm_notify")){
            NotifyDialog notifyDlg = new NotifyDialog(this);
            notifyDlg.show(getString(R.string.perm_tips), 3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceUtil.saveBoolean("perm_notify",true);
                    notifyDlg.dismiss();
                    reqPerm();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            reqPerm();
        }
    }

    /**
     * Asks for all listed permissions in one system request with code 10. Permissions already
     * granted are not filtered out; the system does not prompt for them again.
     */
    public void reqPerm() {
        List<String> needPermList = new ArrayList<>();
        needPermList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        needPermList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        needPermList.add(Manifest.permission.CHANGE_WIFI_STATE);
        needPermList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needPermList.add(Manifest.permission.CAMERA);
        needPermList.add(Manifest.permission.BLUETOOTH);
        needPermList.add(Manifest.permission.BLUETOOTH_ADMIN);
        // API 31 is Android 12, where the Bluetooth scan, advertise and connect permissions became
        // runtime permissions.
        if (Build.VERSION.SDK_INT>=31) {
            needPermList.add(Manifest.permission.BLUETOOTH_SCAN);
            needPermList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            needPermList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        ActivityCompat.requestPermissions(this, needPermList.toArray(new String[needPermList.size()]), 10);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raising the counter past the limit of 30 means a pending checkWifi run increments it,
        // does not post itself again, and the poll chain ends.
        check_wifi_is_app_cnt = 100;
    }

    /**
     * Each view is checked only if its id equals the argument, so at most one is checked; an id
     * outside the six clears them all.
     */
    void doSelectConfigType(int id){
        selectType = id;
        add_qrcode_view.setChecked(id == R.id.add_qrcode_view);
        add_ap_view.setChecked(id == R.id.add_ap_view);
        add_manule_view.setChecked(id == R.id.add_manule_view);
        add_manule_qrcode_view.setChecked(id == R.id.add_manule_qrcode_view);
        add_ap_connect_view.setChecked(id == R.id.add_ap_connect_view);
        add_bluetooth_view.setChecked(id == R.id.add_bluetooth_view);
    }

    @OnClick({R.id.add_qrcode_view, R.id.add_ap_view, R.id.add_manule_view, R.id.add_manule_qrcode_view
            , R.id.add_ap_connect_view, R.id.add_bluetooth_view})
    public void click(View view){
        // All six cases do the same thing; the switch only limits selection to these ids.
        switch (view.getId()){
            case R.id.add_qrcode_view:
            case R.id.add_ap_view:
            case R.id.add_manule_view:
            case R.id.add_manule_qrcode_view:
            case R.id.add_ap_connect_view:
            case R.id.add_bluetooth_view:
                doSelectConfigType(view.getId());
                break;
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmBtnAction(View view){

        switch (selectType){
            case R.id.add_ap_view:
                // Static flag read elsewhere: true for AP network setup, false for the direct AP
                // connection.
                DeviceFragment.isApSetNet = true;
                // "type" tells InputWifiActivity the mode: 1 for AP setup, 2 for Bluetooth.
                startActivity(new Intent(m_context,InputWifiActivity.class).putExtra("type",1));
                break;
            case R.id.add_qrcode_view:
                // Both checks can return false after starting a permission request or a location
                // dialog. The user then has to tap Confirm again to continue.
                if (checkPermission()){
                    if (checkGPSIsOpen()){
                        Intent intent = new Intent();
                        intent.setClass(this, BindDeviceActivity.class);
                        intent.putExtra("from", "scan");
                        intent.putExtra("dev_serise", ScanAddActivity.apType);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.add_manule_view:
                //手动添加
                startActivity(new Intent(m_context,ManuallyCidAddActivity.class));
                break;
            case R.id.add_manule_qrcode_view:
                if (hasPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})){
                    startActivity(new Intent(m_context, ScanAddActivity.class).putExtra("dev_type", 0));
                }else{
                    // If the user denies, notPermissions is empty and nothing opens.
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new BaseActivity.PermissionsCall() {
                        @Override
                        public void okPermissions() {
                            startActivity(new Intent(m_context, ScanAddActivity.class).putExtra("dev_type", 0));
                        }

                        @Override
                        public void notPermissions(ArrayList<String> permissions) {

                        }
                    });
                }
                break;
            case R.id.add_ap_connect_view:
                //AP直接连接
                DeviceFragment.isApSetNet = false;
                // Request code 1000 is what onActivityResult matches to start the SSID poll.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),1000);
                break;
            case R.id.add_bluetooth_view:
                startActivity(new Intent(m_context,InputWifiActivity.class).putExtra("type",2));
                break;
        }
    }

    private PingDevice pingDevice = null;
    /**
     * Counts checkWifi runs; reset to 0 when polling starts and set to 100 in onDestroy.
     */
    private int check_wifi_is_app_cnt;
    /**
     * After a reset to 0, the first run makes the count 1 and each run re-posts while the count is
     * below 30. That gives 30 runs, 500 ms apart, over about 15 s. Each run reads the current
     * SSID.
     */
    private Runnable checkWifi = new Runnable() {
        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // A null WifiInfo gives an empty SSID; otherwise the surrounding quotes are removed.
            String     ssid = (info == null) ? "" : NetUtils.removeDoubleQuotes(info.getSSID());
            check_wifi_is_app_cnt++;
            Log.e(TAG, "qwe...AP..checkWifi()...ssid="+ssid+" cnt="+check_wifi_is_app_cnt);
            // Re-posting happens before the SSID test, so a run that finishes the screen still
            // leaves one more run queued; onDestroy's counter value stops it there.
            if (check_wifi_is_app_cnt < 30) {
                add_qrcode_view.postDelayed(this,500);
            }
            // Finishing returns the user to the previous screen once the phone joins a network
            // whose name has the camera AP prefix.
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith(OEMConf.HSL_CAM_AP_PREFIX)) {
                finish();
            }
        }
    };

    /**
     * Needs Wi-Fi enabled and a current SSID with the camera AP prefix; otherwise it goes straight
     * to doAPGuideAction. On a match it shows a loading dialog, replaces any previous PingDevice,
     * closes the shared ClientUDP socket and starts a ping built from the SSID. On success the
     * camera's details go to the player; on failure the guide flow opens.
     */
    public void apLiveBtnAction(){
        if(WifiUtils.isWifiEnabled(m_context)){
            String ssid = WifiUtils.getSSID(m_context);
            Log.e(TAG, "qwe...apLiveBtnAction() ssid="+ssid);
            if(!TextUtils.isEmpty(ssid) && ssid.startsWith(OEMConf.HSL_CAM_AP_PREFIX)){
                mProgressDialog.showDialog(R.string.LOADING);
                // Only one pinger is kept; an earlier one is stopped before it is replaced.
                if (pingDevice != null){
                    LogUtils.e("ClientUDP:pingDevice not null, close it:");
                    pingDevice.stop();
                }
                ClientUDP.getInstance().closeSocket();
                //try to ping device's ip obtain from SSID information
                Log.e(TAG, "qwe...apLiveBtnAction() Ap直接连接，先ping一下设备");
                pingDevice = new PingDevice(ssid,true);
                pingDevice.setPingListener(new PingDevice.PingListener() {
                    @Override
                    public void onSuccess(final BindUtils.DevicePortrait  msg) {
                        Log.e(TAG, "qwe...apLiveBtnAction() ClientUDP ping onSuccess isAPLive ping get cid: " + msg.cid);
                        // The ping callbacks switch to the UI thread for the dialog and for
                        // starting activities.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.dismissDialog();
                                MsgCidData dev = new MsgCidData();
                                dev.cid = msg.cid;
                                dev.os = msg.os;
                                dev.net = msg.net;
                                dev.ip = msg.ip;
                                dev.port = msg.port;
                                dev.version = msg.version;
                                dev.mac = msg.mac;
                                // Static hand-off: set before startActivity so PlayerVideoActivity
                                // finds the device when it opens with isAPLive.
                                PlayerVideoActivity.apDevice = dev;
                                Log.e(TAG, "qwe...apLiveBtnAction() apDevice info: " + dev.toString());
                                startActivity(new Intent(m_context, PlayerVideoActivity.class).putExtra("isAPLive",true));
                                pingDevice.stop();
                                pingDevice = null;
                            }
                        });
                    }

                    @Override
                    public void onFailed(int retry) {
                        Log.e(TAG, "qwe...apLiveBtnAction() ClientUDP ping onFailed isAPLive ping failed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismissDialog();
                                doAPGuideAction();
                            }
                        });
                        // On failure the pinger is stopped and cleared on the callback thread at
                        // once, while the dialog and guide work wait for the UI thread.
                        pingDevice.stop();
                        pingDevice = null;
                    }
                });
                pingDevice.start();
            }else{
                doAPGuideAction();
            }
        }else{
            doAPGuideAction();
        }
    }
    void doAPGuideAction(){
        // Opens the AP binding flow with the device series from ScanAddActivity.apType and
        // isAPLive set.
        startActivity(new Intent(m_context,BindDeviceActivity.class).putExtra("dev_serise", ScanAddActivity.apType).putExtra("isAPLive",true));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_select_add_type;
    }

    /**
     * Collects the permissions not yet granted: coarse location always, fine location when
     * isOverAndroid10() is true, and CHANGE_WIFI_STATE when isOverAndroid9() is true. If any are
     * missing, it requests them with code 1001 and returns false. Example: coarse granted and fine
     * missing on such a device gives a list holding only fine location, a request, and false. It
     * returns true only when the list is empty.
     */
    public boolean checkPermission() {
        List<String> needPermList = new ArrayList<>();
        int checkCoarseLocationPer = ActivityCompat.checkSelfPermission(m_context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkCoarseLocationPer != PackageManager.PERMISSION_GRANTED) {
            needPermList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (AndroidVersionUtils.isOverAndroid10()) {
            int checkfineLocationPer = ActivityCompat.checkSelfPermission(m_context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkfineLocationPer != PackageManager.PERMISSION_GRANTED) {
                needPermList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        if (AndroidVersionUtils.isOverAndroid9()) {
            int changeWiFiStatePer = ActivityCompat.checkSelfPermission(m_context,
                    Manifest.permission.CHANGE_WIFI_STATE);
            if (changeWiFiStatePer != PackageManager.PERMISSION_GRANTED) {
                needPermList.add(Manifest.permission.CHANGE_WIFI_STATE);
            }
        }
        if (needPermList.size() != 0) {
            int size = needPermList.size();
            String[] permissions = needPermList.toArray(new String[size]);
            ActivityCompat.requestPermissions(this, permissions, 1001);
            return false;
        } else {
            return true;
        }
    }

    /**
     * From API 29 (Android 10) the GPS provider must be on. If it is off, a dialog offers the
     * location settings screen (request code 1101) and the method returns false. Below API 29 it
     * always returns true.
     */
    private boolean checkGPSIsOpen() {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isOpen) {
                NotifyDialog locationDialog = new NotifyDialog(m_context);
                locationDialog.show(getString(R.string.location), view -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1101);
                    locationDialog.dismiss();
                }, view -> locationDialog.dismiss());
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the Wi-Fi settings screen is handled; other codes, such as 1101, go
        // only to super.
        if (requestCode == 1000) {
            //连接WiFi回来
            Log.e(TAG, "qwe...AP..onActivityResult()...连接WiFi回来");
            check_wifi_is_app_cnt = 0;
            // add_qrcode_view serves only as the handler for posting; any attached view would
            // work.
            add_qrcode_view.postDelayed(checkWifi, 500);
        }
    }



}
