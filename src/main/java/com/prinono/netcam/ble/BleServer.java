/*
 * Finds BLE devices whose name contains "NetCam-", connects to one over GATT and sends it Wi-Fi
 * credentials. A scan (new or legacy API, by SDK level) fills arrDev and auto-connects to the
 * first match. The GATT callback then discovers services, keeps the 180b characteristics and
 * requests a 512-byte MTU; only after discovery is ble_state CONNECTED. sendSSIDPwd runs a
 * background thread that subscribes to notifications on 2a2f, then writes one-byte opcodes or
 * length-prefixed strings to 2a2d. After each write it polls ble_sc_state, which
 * onCharacteristicChanged rewrites from the device's two-byte replies. setContext must be called
 * before any Bluetooth call, because bleOpen, connectGatt and the toasts all use mCtx.
 */
package com.prinono.netcam.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One shared instance from getInstance holds all scan, connection and provisioning state, so every
 * caller works with the same chosen device, GATT client and progress value.
 */
public class BleServer {
    private static final String TAG = "BleServer";

    /**
     * Values for ble_state: startBle treats only NULL as failure, and isConnected treats only
     * CONNECTED as ready.
     */
    private final int ble_state_NULL = 0x00;        //空
    private final int ble_state_DSICONNECT = 0x01;  //扫描设备完毕，未连接
    private final int ble_state_SCANING = 0x02;     //扫描中
    private final int ble_state_CONNECTING = 0x03;  //连接中
    private final int ble_state_CONNECTED = 0x04;   //连接成功

    /**
     * Written from GATT callbacks, from the caller's thread and from the provisioning thread,
     * hence volatile. It is set to CONNECTED in onServicesDiscovered rather than when the link
     * comes up, and that method drops it to NULL if the required characteristics are missing.
     */
    private volatile int ble_state;
    /**
     * Incremented once per notification in onCharacteristicChanged. Each __ble_send_N method reads
     * it before writing and compares it with the current count in its wait loop.
     */
    private volatile int ble_get_notify_num; //接收到蓝牙notify的次数
    /**
     * Values 1 to 5 mean a request is outstanding; the sender sets this before its write.
     * onCharacteristicChanged turns the pending value into a result in that step's tens. For
     * example, state 2 plus reply F2 00 gives 20. Each wait loop leaves early only once the value
     * reaches its step's tens.
     */
    private volatile int ble_sc_state;       //smartconfig进度回执:10~13:查询配网状态，20~23:发送ssid，30~33:发送password，40~43:开始配网，50~55:断开网络

    /**
     * Looked up from the adapter on the first scan at LOLLIPOP or later and reused afterwards;
     * stopScan uses the new API only when it is non-null.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Current GATT client. conneBle closes the previous one before replacing it. The read, write
     * and notify helpers dereference it directly, so they need an established connection.
     */
    private BluetoothGatt my_BluetoothGatt;
    /**
     * Device chosen for connection: either the first matching scan hit or the one picked through
     * selectDev. startScan and a failed discovery reset it to null, so the next match is
     * auto-connected.
     */
    private BluetoothDevice my_ble_device;
    private BluetoothAdapter my_bluetoothAdapter;
    private int my_ble_rssi;    //设备的信号强度
    /**
     * Set true before each read or write and cleared in onCharacteristicRead and
     * onCharacteristicWrite; is_BLE_idle polls it before each provisioning step.
     */
    private volatile boolean ble_reading_writing;//蓝牙正在读写数据

    private static BleServer instance = null;

    /**
     * Activity used to look up the Bluetooth service, to open the GATT connection and to post
     * toasts onto the UI thread.
     */
    private Activity mCtx;

    /**
     * Serves both as the MTU requested after discovery and as the chunk size writeData splits
     * larger payloads into.
     */
    private final int ble_mtu = 512;     //发送的最大数据包
    /**
     * All of these hold full UUIDs found in onServicesDiscovered, matched on their 16-bit part,
     * and are cleared to null at the start of every discovery.
     */
    private UUID read_UUID_service_1800;
    private UUID read_UUID_chara_DeviceName_2a00, read_UUID_chara_Appearance_2a01;

    private UUID indicate_UUID_service_1801;
    private UUID indicate_UUID_chara_2a05, indicate_UUID_chara_2b29, indicate_UUID_chara_2b2a;

    /**
     * Only these three are required: if any is missing, discovery drops the connection. Commands
     * are written to 2a2d, and 2a2f is subscribed for the device's replies.
     */
    private UUID write_UUID_service_180b;
    private UUID write_UUID_chara_2a2d, write_UUID_chara_2a2e, write_UUID_chara_2a2f;


    /**
     * 扫描回调
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Null results are skipped. Below, devices with an empty name or address are skipped
            // too, since matching is done on the name.
            if (result == null) {
                return;
            }
            //5.0以上设备走这里，获取扫描返回结果
            BluetoothDevice _device = result.getDevice();
            String _name = _device.getName();
            String _address = _device.getAddress();
            if (TextUtils.isEmpty(_name) || TextUtils.isEmpty(_address)) {
                return;
            }
            Log.e(TAG, "qwe....onScanResult() 搜索到蓝牙.name=" + _name + " address=" + _address + " size=" + arrDev.size());
            // The test is a substring match on the name. arrDev.contains relies on BluetoothDevice
            // equality, which compares addresses, so repeated advertisements of one device list it
            // only once.
            if (_name.contains("NetCam-")) {   //过滤需要的设备名
                if (!arrDev.contains(_device)) {
                    // Only the first new match starts a connection; later matches are just listed
                    // for selectDev.
                    if (my_ble_device == null) {   //默认连接第一个扫到的设备
                        my_ble_device = _device;
                        conneBle(_device);
                    }
                    arrDev.add(_device);
                    // scan_notify fires once for each newly listed device, so the UI can re-read
                    // getArrDev.
                    if(delegate != null) {
                        delegate.scan_notify();
                    }
                }
            }
        }

        // Batch results are not processed; only per-result callbacks populate arrDev.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    /**
     * 扫描到设备的回调
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        /**
         * 每扫描到一个设备就会触发此方法
         *
         * @param device     bluetooth device object.
         * @param rssi       The Received Signal Strength Indicator(RSSI).
         * @param scanRecord The content of the advertisement record offered by the remote
         *                   device.
         */
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Applies the same name filter, de-duplication and first-match auto-connect as
            // onScanResult, for the pre-LOLLIPOP startLeScan path; rssi and scanRecord are not
            // used.
            String _name = device.getName();
            String _address = device.getAddress();
            if (TextUtils.isEmpty(_name) || TextUtils.isEmpty(_address)) {
                return;
            }
            Log.e(TAG, "qwe....onLeScan() 搜索到蓝牙.name=" + _name + " address=" + _address);
            if (_name.contains("NetCam-")) {   //过滤需要的设备名
                if (!arrDev.contains(device)) {
                    if (my_ble_device == null) {   //默认连接第一个扫到的设备
                        my_ble_device = device;
                        conneBle(my_ble_device);
                    }
                    arrDev.add(device);
                    if(delegate != null) {
                        delegate.scan_notify();
                    }
                }
            }
        }
    };


    /**
     * Callbacks to the UI. scan_notify runs after each newly listed device. ble_bind_result
     * receives 0 after each failed SSID attempt, and 0 or 1 once the start step of provisioning
     * finishes.
     */
    public interface BleServerDelegate{
        public void scan_notify();
        public void ble_bind_result(int succ_fail);    //0:失败，1:成功
    }

    private BleServerDelegate delegate;
    public void setDelegate(BleServerDelegate _del) {
        delegate = _del;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BleServer getInstance() {
        if (instance == null) {
            instance = new BleServer();
        }
        return instance;
    }




    /**
     * Matching devices in the order they were found. selectDev indexes into it and startScan
     * clears it; getArrDev returns this live list itself.
     */
    private ArrayList<BluetoothDevice> arrDev;

    private BleServer() {
        arrDev = new ArrayList<>();
    }

    public ArrayList<BluetoothDevice> getArrDev() {
        return arrDev;
    }

    /**
     * Replaces the list that the scan callbacks append to and that existConn checks for emptiness.
     */
    public void setArrDev(ArrayList<BluetoothDevice> arrDev) {
        this.arrDev = arrDev;
    }


    public void setContext(Activity ctx) { mCtx = ctx; }

    /**
     * Returns false if there is no adapter or Bluetooth is off. Otherwise it starts scanning and
     * returns false only when startScan caught an exception and reset the state to NULL. Devices
     * arrive later through the scan callbacks.
     */
    public boolean startBle() {
        Log.e(TAG, "qwe...startBle()");
        if (bleOpen()) {
            startScan();
            return ble_state != ble_state_NULL;
        }
        return false;
    }

    public boolean isConnected() {
        if (ble_state == ble_state_CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when no device is chosen; getName itself can still return null for a
     * chosen device.
     */
    public String getBleName() {
        if (my_ble_device != null) {
            return my_ble_device.getName();
        }
        return "";
    }

    /**
     * Also refreshes my_bluetoothAdapter on every call, which startScan and stopScan then use.
     * mCtx must already be set.
     */
    public boolean bleOpen() {
        BluetoothManager bluetoothManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
        my_bluetoothAdapter = bluetoothManager.getAdapter();
        if (my_bluetoothAdapter != null && my_bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * With no listed device it starts a fresh scan, which connects to the first match. Otherwise
     * it reconnects to my_ble_device, and conneBle ignores that if it is null.
     */
    public boolean existConn() { //默认连接第一个扫到的设备
        if (arrDev.size() == 0) {
            return startBle();
        }
        conneBle(my_ble_device);
        return true;
    }

    /**
     * Stops scanning, marks the state NULL and disconnects and closes the GATT client; arrDev and
     * my_ble_device are kept.
     */
    public void release() {
        stopScan();
        ble_state = ble_state_NULL;
        if (my_BluetoothGatt != null) {
            my_BluetoothGatt.disconnect();
            my_BluetoothGatt.close();
        }
    }

    /**
     * Clears previous results and the chosen device before scanning, so the first match of this
     * scan is connected even if another device was connected before.
     */
    public void startScan() {
        Log.e(TAG, "qwe...startScan()");
        stopScan();
        arrDev.clear();
        my_ble_device = null;
        ble_state = ble_state_SCANING;
        my_ble_rssi = -255;
        // Any exception, such as a missing permission, puts the state back to NULL, which startBle
        // then reports as false.
        try {   //兼容处理没开权限 crash
            //5.0以上要用新方法  5.0以前仍用原方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = my_bluetoothAdapter.getBluetoothLeScanner();
                }
                Log.e(TAG, "qwe...startScan() 6.0以上设备扫描");
                bluetoothLeScanner.startScan(mScanCallback);//5.0以上设备的搜索方式
            } else {
                Log.e(TAG, "qwe...startScan() 6.0以下设备扫描");
                my_bluetoothAdapter.startLeScan(leScanCallback);//5.0以下设备的搜索方式
            }
        }catch (Exception e) {
            Log.e(TAG, "qwe...startScan() err=" + e.getMessage());
            ble_state = ble_state_NULL;
        }
    }

    /**
     * Does nothing when Bluetooth is off or unavailable. Exceptions while stopping are swallowed,
     * so release and startScan can call it unconditionally.
     */
    public void stopScan() {
        if (!bleOpen()) {
            return;
        }

        Log.e(TAG, "qwe...stopScan() ");
        try {   //兼容处理没开权限 crash
            // The legacy stopLeScan branch is also taken on LOLLIPOP or later when no scanner has
            // been obtained yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bluetoothLeScanner != null) { //5.0以上关闭扫描
                bluetoothLeScanner.stopScan(mScanCallback);
            } else { //6.0以下关闭扫描
                if (my_bluetoothAdapter != null) {
                    my_bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }catch (Exception e) {

        }
    }

    /**
     * Sets CONNECTING and closes any previous GATT client before connecting, so only one client is
     * kept. autoConnect is false, which makes this a direct attempt; progress continues in
     * gattCallback.
     */
    public void conneBle(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        Log.e(TAG, "qwe...conneBle() name=" + device.getName() + " addr=" + device.getAddress());
        ble_state = ble_state_CONNECTING;
        if (my_BluetoothGatt != null) {
            my_BluetoothGatt.disconnect();
            my_BluetoothGatt.close();
        }
        my_BluetoothGatt = device.connectGatt(mCtx, false, gattCallback);
    }

    /**
     * pos must be a valid index into arrDev; ArrayList.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public void selectDev(int pos) { //手动选择某个要连接的设备
        my_ble_device = arrDev.get(pos);
        conneBle(my_ble_device);
    }

    //bluetooth call
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                //连接状态更改时调用。
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    // A non-success status is treated as a disconnect whatever newState says, and
                    // it closes the stored client rather than the one passed in.
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.e(TAG, "qwe...onConnectionStateChange()...扫描服务列表");
                            gatt.discoverServices();  //扫描服务列表:会触发onServicesDiscovered()
                            // The state stays CONNECTING until discovery finishes; sendSSIDPwd
                            // refuses to run before then.
                            ble_state = ble_state_CONNECTING;
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // Closing releases this client; a later conneBle creates a fresh one.
                            gatt.close();
                            ble_state = ble_state_DSICONNECT;
                            Log.e(TAG, "qwe...onConnectionStateChange()...蓝牙连接断开了 status=" + status + " newState=" + newState);
                        }
                    }else{
                        my_BluetoothGatt.close();
                        ble_state = ble_state_DSICONNECT;
                        Log.e(TAG, "qwe...onConnectionStateChange()...蓝牙连接断开了 status=" + status + " newState=" + newState);
                    }
                }

                //在远程设备上发现新服务时调用。BluetoothGatt.getServices()返回正在发现的服务
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    String svc = "";
                    String chara;
                    // Set to CONNECTED up front and reset to NULL below if the required
                    // characteristics are absent.
                    ble_state = ble_state_CONNECTED;
                    // Every UUID is cleared first so that nothing from an earlier device or
                    // discovery survives.
                    read_UUID_service_1800 = null;
                    read_UUID_chara_DeviceName_2a00 = null;
                    read_UUID_chara_Appearance_2a01 = null;
                    indicate_UUID_service_1801 = null;
                    indicate_UUID_chara_2a05 = null;
                    indicate_UUID_chara_2b29 = null;
                    indicate_UUID_chara_2b2a = null;
                    write_UUID_service_180b = null;
                    write_UUID_chara_2a2d = null;
                    write_UUID_chara_2a2e = null;
                    write_UUID_chara_2a2f = null;
                    Log.e(TAG, "qwe...onServicesDiscovered()...发现服务");
                    List<BluetoothGattService> services = gatt.getServices();   //一个蓝牙设备上有至少1个服务
                    BluetoothGattService gattService;
                    List<BluetoothGattCharacteristic> characteristics;
                    BluetoothGattCharacteristic characteristic;
                    for (int i = 0; i < services.size(); i++) {
                        gattService = services.get(i);
                        // UUID strings have the form xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx, so
                        // characters 4 to 8 are the 16-bit short id; for example,
                        // 00001800-0000-1000-8000-00805f9b34fb gives 1800.
                        svc = gattService.getUuid().toString().substring(4, 8);
                        Log.e(TAG, "qwe...onServicesDiscovered()...svc=" + svc);
                        if ("1800".equals(svc)) {
                            read_UUID_service_1800 = gattService.getUuid();
                            characteristics = gattService.getCharacteristics();
                            for (int j = 0; j < characteristics.size(); j++) {
                                characteristic = characteristics.get(j);
                                chara = characteristic.getUuid().toString().substring(4, 8);
                                if ("2a00".equals(chara)) {
                                    read_UUID_chara_DeviceName_2a00 = characteristic.getUuid();
                                }else if ("2a01".equals(chara)) {
                                    read_UUID_chara_Appearance_2a01 = characteristic.getUuid();
                                }
                            }
                        } else if ("1801".equals(svc)) {
                            indicate_UUID_service_1801 = gattService.getUuid();
                            characteristics = gattService.getCharacteristics();
                            for (int j = 0; j < characteristics.size(); j++) {
                                characteristic = characteristics.get(j);
                                chara = characteristic.getUuid().toString().substring(4, 8);
                                if ("2a05".equals(chara)) {
                                    indicate_UUID_chara_2a05 = characteristic.getUuid();
                                }else if ("2b29".equals(chara)) {
                                    indicate_UUID_chara_2b29 = characteristic.getUuid();
                                }else if ("2b2a".equals(chara)) {
                                    indicate_UUID_chara_2b2a = characteristic.getUuid();
                                }
                            }
                        } else if ("180b".equals(svc)) {    //smartconfig
                            write_UUID_service_180b = gattService.getUuid();
                            characteristics = gattService.getCharacteristics();
                            for (int j = 0; j < characteristics.size(); j++) {
                                characteristic = characteristics.get(j);
                                chara = characteristic.getUuid().toString().substring(4, 8);
                                if ("2a2d".equals(chara)) {
                                    write_UUID_chara_2a2d = characteristic.getUuid();
                                }else if ("2a2e".equals(chara)) {
                                    write_UUID_chara_2a2e = characteristic.getUuid();
                                }else if ("2a2f".equals(chara)) {
                                    write_UUID_chara_2a2f = characteristic.getUuid();
                                }
                            }
                        }
                    }
                    // Only the three 180b characteristics decide success. If any is missing, the
                    // client is closed and the chosen device is cleared, so a new scan can
                    // auto-connect to another match.
                    if (write_UUID_chara_2a2d == null||write_UUID_chara_2a2e == null||write_UUID_chara_2a2f == null) {
                        Log.e(TAG, "qwe...onServicesDiscovered()...没有找到需要特征值，断开连接");
                        my_BluetoothGatt.close();
                        ble_state = ble_state_NULL;
                        my_ble_device = null;
                        my_ble_rssi = -255;
                        return;
                    } else {
                        Log.e(TAG, "qwe...onServicesDiscovered()...连接完全成功，可以进行通讯了");
                        // GATT callbacks can arrive off the UI thread, so the toast is posted to
                        // it through the Activity.
                        mCtx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(mCtx, mCtx.getString(R.string.ble_tips2), Toast.LENGTH_LONG);
                            }
                        });
                        // Requested only after the required characteristics are found; the same
                        // 512 is used as the write chunk size in writeData.
                        my_BluetoothGatt.requestMtu(ble_mtu);   //设置蓝牙发送、接收最大包尺寸
                    }
                }

                //读结束后，会回调这个方法onCharacteristicRead()
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Clears the busy flag whatever the status, which ends any is_BLE_idle wait.
                    ble_reading_writing = false;
                    super.onCharacteristicRead(gatt, characteristic, status);
                    Log.e(TAG, "qwe...onCharacteristicRead()...str=" + Str_Hex.bytetoString(characteristic.getValue()));
                }

                //写结束后，会回调onCharacteristicWrite().
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Clears the busy flag whatever the status; after a chunked write, the first
                    // completion already clears it.
                    ble_reading_writing = false;
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                //如果启用了特征值通知，同时远程特征值已更改，将调用此功能
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    byte[] _bs = characteristic.getValue();
                    // Counted before parsing, so every notification advances the counter, valid or
                    // not.
                    ble_get_notify_num++;
                    Log.e(TAG, "qwe...onCharacteristicChanged()...str=" + Str_Hex.byte2hex(_bs));

                    // Replies are decoded against the step stored in ble_sc_state. Once the state
                    // is 10 or above no case matches, and a notification only changes the counter.
                    switch (ble_sc_state) {
                        case 1: {
                            // Expects exactly two bytes, F1 then a status; anything else becomes
                            // 13. For example, reply F1 01 gives 11 (not provisioned).
                            if (_bs.length != 2 || _bs[0] != (byte) 0xF1) {
                                ble_sc_state = 13;
                                break;
                            }
                            if (_bs[1] == 0x00) {
                                ble_sc_state = 10;      //已配网
                            } else if (_bs[1] == 0x01) {
                                ble_sc_state = 11;      //未配网
                            } else {
                                ble_sc_state = 12;
                            }
                            break;
                        }
                        // Same layout for the SSID step: F2 00 gives 20, F2 01 gives 21, any other
                        // status 22, and a malformed reply 23.
                        case 2: {
                            if (_bs.length != 2 || _bs[0] != (byte) 0xF2) {
                                ble_sc_state = 23;
                                break;
                            }
                            if (_bs[1] == 0x00) {
                                ble_sc_state = 20;      //接收完成
                            } else if (_bs[1] == 0x01) {
                                ble_sc_state = 21;      //接收失败
                            } else {
                                ble_sc_state = 22;
                            }
                            break;
                        }
                        // Password step: F3 00 gives 30, F3 01 gives 31, any other status 32, and
                        // a malformed reply 33.
                        case 3: {
                            if (_bs.length != 2 || _bs[0] != (byte) 0xF3) {
                                ble_sc_state = 33;
                                break;
                            }
                            if (_bs[1] == 0x00) {
                                ble_sc_state = 30;      //接收完成
                            } else if (_bs[1] == 0x01) {
                                ble_sc_state = 31;      //接收失败
                            } else {
                                ble_sc_state = 32;
                            }
                            break;
                        }

                        case 4: {
                            // This reply must be longer than two bytes, and only its first two are
                            // read; a reply of exactly two bytes becomes 43.
                            if (_bs.length <= 2 || _bs[0] != (byte) 0xF4) {
                                ble_sc_state = 43;
                                break;
                            }
                            if (_bs[1] == 0x00) {
                                ble_sc_state = 40;      //配网成功
                            } else if (_bs[1] == 0x01) {
                                ble_sc_state = 41;      //配网失败
                            } else {
                                ble_sc_state = 42;
                            }
                            break;
                        }

                        // The disconnect step distinguishes four statuses; __ble_send_5 counts
                        // only F5 03, which gives 53, as success.
                        case 5: {
                            if (_bs.length != 2 || _bs[0] != (byte) 0xF5) {
                                ble_sc_state = 55;
                                break;
                            }
                            if (_bs[1] == 0x00) {
                                ble_sc_state = 50;
                            } else if (_bs[1] == 0x01) {
                                ble_sc_state = 51;
                            } else if (_bs[1] == 0x02) {
                                ble_sc_state = 52;
                            } else if (_bs[1] == 0x03) {
                                ble_sc_state = 53;      //断开网络成功
                            } else {
                                ble_sc_state = 54;      //其他未知返回码
                            }
                            break;
                        }
                    }
                }
            };



    //订阅通知(enable 参数未使用，总是订阅)
    private void setBleNotify(UUID service, UUID chara, boolean enable) {
        //启动一个后台线程
        new Thread(() -> {
            // Runs on its own thread, which nobody waits for; sendSSIDPwd sleeps one second after
            // calling this. It first enables local notification delivery, then writes
            // ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic.
            if (my_BluetoothGatt.setCharacteristicNotification(my_BluetoothGatt.getService(service).getCharacteristic(chara), true)) {
                List<BluetoothGattDescriptor> descriptorList = my_BluetoothGatt.getService(service).getCharacteristic(chara).getDescriptors();
                if (descriptorList != null && descriptorList.size() > 0) {
                    for (BluetoothGattDescriptor descriptor : descriptorList) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);//订阅蓝牙通知
                        my_BluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            } else {
                Log.e(TAG, "qwe...setBleNotify()...订阅通知失败，请重试");
            }
        }).start();
    }

    //读指令交互
    public void readData(UUID service, UUID chara) {
        // Marks the link busy until onCharacteristicRead; the service and characteristic must
        // exist on the connected client.
        ble_reading_writing = true;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = my_BluetoothGatt.getService(service).getCharacteristic(chara);
        my_BluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
    }

    //写指令交互，超过MTU时分包发送
    private void writeData(UUID service, UUID chara, byte[] bs) {
        // The busy flag stays set until onCharacteristicWrite clears it, so the next is_BLE_idle
        // call waits for that callback or for its timeout.
        ble_reading_writing = true;
        final BluetoothGattCharacteristic gattCharacteristic = my_BluetoothGatt.getService(service).getCharacteristic(chara);
        // Payloads of up to 512 bytes go out in one write; larger ones are cut into 512-byte
        // chunks. For example, 1100 bytes gives 1100/512 = 2 plus 1 for the remainder, so three
        // chunks of 512, 512 and 76.
        if (bs.length > ble_mtu) { //超过MTU就要 分包
            int packageCount = 0;
            if (bs.length % ble_mtu != 0) {
                packageCount = bs.length / ble_mtu + 1;
            } else {
                packageCount = bs.length / ble_mtu;
            }

            byte[] bytes = null;
            for (int i = 0; i < packageCount; i++) {
                // The last chunk takes the remainder, bs.length - i*512; when the length divides
                // evenly, that is a full 512.
                if (i == packageCount - 1) {
                    bytes = new byte[bs.length - i * ble_mtu];
                    System.arraycopy(bs, i * ble_mtu, bytes, 0, bs.length - i * ble_mtu);
                } else {
                    bytes = new byte[ble_mtu];
                    System.arraycopy(bs, i * ble_mtu, bytes, 0, ble_mtu);
                }
                // Every chunk reuses the same characteristic object, so its value is overwritten
                // before each writeCharacteristic call.
                gattCharacteristic.setValue(bytes);
                my_BluetoothGatt.writeCharacteristic(gattCharacteristic);
            }
        } else {
            gattCharacteristic.setValue(bs);
            my_BluetoothGatt.writeCharacteristic(gattCharacteristic);
        }
    }


    /**
     * Polls the busy flag every 10 ms for at most _second*100 polls, roughly _second seconds; an
     * argument of 3 gives 300 polls, about 3 s. It then returns even if still busy and reports
     * nothing, so callers carry on either way.
     */
    private void is_BLE_idle(int _second) {
        int timeout_n = _second*100; //1000ms=1S
        //判断 当前正在读写数据，就等一会
        while (ble_reading_writing) {
            try {
                Thread.sleep(10);//当前读写蓝牙数据未成功，延时10ms去询问是否成功了
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (timeout_n == 0) {//超时退出
                break;
            }
            timeout_n--;
        }
    }

    /**
     * Writes opcode 01 to 2a2d and polls every 1 ms, up to 5000 times. It leaves early once the
     * state is 10 or more and at most one notification has arrived since the snapshot. It returns
     * 0 for state 10, 1 for 11, and 2 for anything else, including a timeout that leaves the state
     * at 1.
     */
    private int __ble_send_1() throws InterruptedException {//0:配过网，1:没有配网,2:故障
        byte[] _bs = new byte[1];
        is_BLE_idle(3);
        // The state is set before the write so that a reply arriving during writeData is decoded
        // as this step.
        ble_sc_state = 1;
        _bs[0] = (byte) 0x01;
        int _data_num = ble_get_notify_num;
        writeData(write_UUID_service_180b, write_UUID_chara_2a2d, _bs);
        int _count = 0;
        while (_count < 5000) {
            _count++; Thread.sleep(1);
            if (10 <= ble_sc_state && (_data_num+1) >= ble_get_notify_num) break;
        }
        if (ble_sc_state == 10) {   //已经配网
            Log.e(TAG, "qwe...__ble_send_1()...设备已配网");
            return 0;
        }
        else if (ble_sc_state == 11) {   //未配网
            Log.e(TAG, "qwe...__ble_send_1()...设备未配网");
            return 1;
        }
        Log.e(TAG, "qwe...__ble_send_1()...返回值异常:" + ble_sc_state);
        return 2;
    }

    /**
     * The frame is 02, a length byte, then the UTF-8 SSID; "home" gives 02 04 68 6F 6D 65. The
     * length cast keeps only the low 8 bits, so lengths above 255 wrap. It waits up to 5000 polls
     * for a state of 20 or more and returns true only on 20. Any other outcome calls
     * ble_bind_result(0) before returning false.
     */
    private Boolean __ble_send_2(String _ssid) throws InterruptedException {//是否发送成功
        Log.e(TAG, "qwe...__ble_send_2()...发送 SSID:" + _ssid);
        is_BLE_idle(3);
        ble_sc_state = 2;
        byte[] _vs = _ssid.getBytes(StandardCharsets.UTF_8);
        byte[] _bs = new byte[2 + _vs.length];
        _bs[0] = (byte) 0x02;
        _bs[1] = (byte)_vs.length;
        System.arraycopy(_vs, 0, _bs, 2, _vs.length);
        int _data_num = ble_get_notify_num;
        writeData(write_UUID_service_180b, write_UUID_chara_2a2d, _bs);
        int _count = 0;
        while (_count < 5000) {
            _count++; Thread.sleep(1);
            if (20 <= ble_sc_state && (_data_num+1) >= ble_get_notify_num) break;
        }
        if (ble_sc_state == 20) {   //success
            Log.e(TAG, "qwe...__ble_send_2()...设备接收ssid成功");
            return true;
        }
        else if (ble_sc_state == 21) {
            Log.e(TAG, "qwe...__ble_send_2()...设备接收ssid失败");
            if(delegate != null) {
                delegate.ble_bind_result(0);
            }
            return false;
        }
        Log.e(TAG, "qwe...__ble_send_2()...返回值异常:" + ble_sc_state);
        if(delegate != null) {
            delegate.ble_bind_result(0);
        }
        return false;
    }

    /**
     * Same framing as the SSID step with opcode 03 and the UTF-8 password, and the same 5000-poll
     * wait. It returns true only on state 30 and, unlike the SSID step, never calls the delegate.
     */
    private Boolean __ble_send_3(String _pwd) throws InterruptedException {//是否发送成功
        Log.e(TAG, "qwe...__ble_send_3()...发送 Password");
        is_BLE_idle(3);
        ble_sc_state = 3;
        byte[] _vs = _pwd.getBytes(StandardCharsets.UTF_8);
        byte[] _bs = new byte[2 + _vs.length];
        _bs[0] = (byte) 0x03;
        _bs[1] = (byte)_vs.length;
        System.arraycopy(_vs, 0, _bs, 2, _vs.length);
        int _data_num = ble_get_notify_num;
        writeData(write_UUID_service_180b, write_UUID_chara_2a2d, _bs);
        int _count = 0;
        while (_count < 5000) {
            _count++; Thread.sleep(1);
            if (30 <= ble_sc_state && (_data_num+1) >= ble_get_notify_num) break;
        }
        if (ble_sc_state == 30) {   //接收完成
            Log.e(TAG, "qwe...__ble_send_3()...设备接收password成功");
            return true;
        }
        else if (ble_sc_state == 31) {
            Log.e(TAG, "qwe...__ble_send_3()...设备接收password失败");
            return false;
        }
        Log.e(TAG, "qwe...__ble_send_3()...返回值异常:" + ble_sc_state);
        return false;
    }

    /**
     * Sends the single opcode 04 and waits up to 20000 polls, about 20 s, longer than the other
     * steps, for a state of 40 or more. It returns true only on 40.
     */
    private Boolean __ble_send_4() throws InterruptedException {//是否发送成功
        Log.e(TAG, "qwe...__ble_send_4()...开始配网");
        byte[] _bs = new byte[1];
        is_BLE_idle(3);
        ble_sc_state = 4;
        _bs[0] = (byte) 0x04;
        int _data_num = ble_get_notify_num;
        writeData(write_UUID_service_180b, write_UUID_chara_2a2d, _bs);
        int _count = 0;
        while (_count < 20000) {
            _count++; Thread.sleep(1);
            if (40 <= ble_sc_state && (_data_num+1) >= ble_get_notify_num) break;
        }
        if (ble_sc_state == 40) {    //配网成功
            Log.e(TAG, "qwe...__ble_send_4()...配网成功");
            return true;
        }
        else if (ble_sc_state == 41) {
            Log.e(TAG, "qwe...__ble_send_4()...配网失败");
            return false;
        }
        Log.e(TAG, "qwe...__ble_send_4()...返回值异常:" + ble_sc_state);
        return false;
    }

    /**
     * Here the state is set to 5 before is_BLE_idle, so a notification arriving during that wait
     * is already decoded as this step. It waits up to 10000 polls and succeeds only on state 53.
     */
    private Boolean __ble_send_5() throws InterruptedException {//是否断开成功
        Log.e(TAG, "qwe...__ble_send_5()...尝试断开网络");
        /*
         * 断开网络
         */
        byte[] _bs = new byte[1];
        int _count = 0;
        ble_sc_state = 5;
        is_BLE_idle(3);
        _bs[0] = (byte) 0x05;
        int _data_num = ble_get_notify_num;
        writeData(write_UUID_service_180b, write_UUID_chara_2a2d, _bs);
        while (_count < 10000) {
            _count++; Thread.sleep(1);
            if (50 <= ble_sc_state && (_data_num+1) >= ble_get_notify_num) break;
        }
        if (ble_sc_state == 53) {    //处理完成
            Log.e(TAG, "qwe...__ble_send_5()...断开网络成功");
            return true;
        }
        Log.e(TAG, "qwe...__ble_send_5()...断开网络失败：" + ble_sc_state);
        return false;
    }

    /******************************** use ************************************************/
    public boolean sendSSIDPwd(String _ssid) {
        // Scanning is stopped before provisioning. The sequence below runs on a new thread; this
        // method only reports whether it started, and the outcome reaches the caller through
        // ble_bind_result.
        stopScan();
        Log.e(TAG, "qwe...sendSSIDPwd()...ssid=" + _ssid);

        // CONNECTED is only reached after discovery found the three 180b characteristics, which
        // the steps below write to and subscribe on.
        if (ble_state != ble_state_CONNECTED) {
            return false;
        }

        //启动一个后台线程
        new Thread(() -> {
            try {
                is_BLE_idle(3);
                // Set to 1 before subscribing, so that an early notification is decoded as a
                // status reply.
                ble_sc_state = 1;
                setBleNotify(write_UUID_service_180b, write_UUID_chara_2a2f, false);//订阅smartconfig回执通知
                // Gives the subscription thread time to write its descriptors before the first
                // command goes out.
                Thread.sleep(1000L);
                int attempt = 0, disconnectAttempts=0;  //发送次数
                // Up to three status queries. Result 1 (not provisioned) proceeds at once; result
                // 0 (provisioned) first tries up to three disconnects and then stops querying;
                // result 2 repeats the query.
                while (attempt < 3) {
                    int ret = __ble_send_1();
                    if (ret == 1) {
                        break;
                    } else if (ret == 0) {
                        while (disconnectAttempts < 3) {//设备已配网，尝试断开网络
                            if (__ble_send_5()) {//成功
                                break;
                            }
                            disconnectAttempts++;
                            Log.e(TAG, "qwe...sendSSIDPwd()...再次尝试断开网络 " + disconnectAttempts);
                        }
                        break;
                    }
                    attempt++;
                    Log.e(TAG, "qwe...sendSSIDPwd()...再次探测网络状态 " + attempt);
                }
                // Continues only if the last decoded state is 11 or 53. Otherwise the thread ends
                // here without calling ble_bind_result.
                if (ble_sc_state != 11 && ble_sc_state != 53) {
                    Log.e(TAG, "qwe...sendSSIDPwd()...状态异常，退出配网");
                    return;
                }
                attempt = 0;
                //最多尝试3次
                while (attempt < 3) {
                    if (__ble_send_2(_ssid)) {
                        break;
                    }
                    attempt++;
                    Log.e(TAG, "qwe...sendSSIDPwd()...再次尝试发送ssid " + attempt);
                }

                attempt = 0;
                //最多尝试3次
                while (attempt < 3) {
                    if (__ble_send_4()) {
                        break;
                    }
                    attempt++;
                    Log.e(TAG, "qwe...sendSSIDPwd()...再次尝试发送开始配网命令  " + attempt);
                }
                // attempt is below 3 only if a start command succeeded within three tries, so this
                // reports 1 for that case and 0 otherwise.
                if(delegate != null) {
                    delegate.ble_bind_result(attempt < 3 ? 1 : 0);
                }
                Log.e(TAG, "qwe...sendSSIDPwd()...ble配网流程结束");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "qwe...sendSSIDPwd()...err=" + e.getMessage());
            }

        }).start();
        return true;
    }
}
