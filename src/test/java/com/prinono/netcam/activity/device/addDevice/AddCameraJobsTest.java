/*
 * Drives the app under Robolectric through each way of adding a camera from the Devices tab,
 * checking both the screens and the stub server's bindings. Each test starts an AppRunner, usually
 * opens the choice screen with openAddScreen, picks an option with choose, then follows the app
 * with next. next takes the intent the app started and builds the matching activity by hand, so a
 * screen only appears when the test asks for it. Helpers fake the outside world: qrFrame draws QR
 * frames, joinWifi and homeWifi set the phone's Wi-Fi state, and BleCamera sits between the app's
 * GATT callback and the shadow GATT to answer its writes. The static port carries the server port
 * from test to test.
 */
package com.prinono.netcam.activity.device.addDevice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;

/**
 * Adding a camera from the Devices tab: the choice screen, the typed CID, the code on the camera,
 * the camera's hotspot (AP provisioning) and Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {
    /**
     * The account whose bound CIDs are checked after each successful add.
     */
    static final String ACCOUNT = AppRunner.ACCOUNT;
    /** Known to the server and bound to no account (stubs/cloud-seed.json). */
    public static final String FREE_CID = "290000000003";
    /** Bound to other@example.com. */
    public static final String OTHERS_CID = "290000000005";
    /** Known to the server and unbound; the camera on its hotspot in the AP test. */
    static final String AP_CID = "135000000004";

    /** The app's server link keeps the first test's port setting: later tests use it too. */
    private static int port;
    /**
     * A fresh runner for each test, stopped in tearDown.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // In the first test the static port is still 0, since nothing has been stored yet.
        runner = new AppRunner().start(port);
        // Reads back the port the app saved under server_port in app_settings, so the next test's
        // start(port) passes the same value.
        port = runner.app.getSharedPreferences("app_settings", 0).getInt("server_port", 0);
    }

    @After
    public void tearDown() {
        // Cleared so the camera file set by the hotspot test does not leak into a later test.
        System.clearProperty("ap.camera");
        runner.stop();
    }

    /** Logs in, starts the app at Home and taps "add" on the Devices tab. */
    public static LuSelectAddTypeActivity openAddScreen(AppRunner runner) throws Exception {
        runner.logIn();
        // The launched activity must be HomeActivity; otherwise the assertion stops the test
        // before any tap.
        Activity home = runner.launch(3000);
        assertTrue(home instanceof HomeActivity);
        home.findViewById(R.id.btn_add_device).performClick();
        // The tap starts the choice screen, which next builds and returns.
        return next(LuSelectAddTypeActivity.class);
    }

    /** Builds the activity the app started next (waiting for it), which must be of the class. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = null;
        // Polls up to 200 rounds of idle(50), stopping at the first intent found.
        for (int i = 0; i < 200 && intent == null; i++) {
            AppRunner.idle(50);
            intent = started();
        }
        // With no intent, or one without a component, the expected class name is compared with
        // String.valueOf(intent), either "null" or the intent's text, so the failure shows what
        // arrived instead.
        assertEquals(cls.getName(), intent == null || intent.getComponent() == null ? String.valueOf(intent)
                : intent.getComponent().getClassName());
        // Builds the activity from the same intent so its extras reach it; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next intent the app started an activity with, past the system's permission prompts. */
    public static Intent started() {
        Intent intent;
        do {
            // getNextStartedActivity removes the intent from the queue, so each started intent is
            // returned once.
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        // Null when the queue holds nothing but permission requests, or is empty.
        return intent;
    }

    /** The NotifyDialog on screen, the latest if there are more. */
    public static Dialog shownDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the latest one showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // A dialog counts only while showing and only if it has a notify_msg view; other
            // dialogs are skipped.
            if (d.isShowing() && d.findViewById(R.id.notify_msg) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Selects an option, then confirms it; the click helper idles between the two taps so the
     * second is not dropped.
     */
    public static void choose(LuSelectAddTypeActivity select, int option) {
        click(select.findViewById(option));
        click(select.findViewById(R.id.btn_confirm));
    }

    /** A tap; ButterKnife drops a second tap until the main looper ran. */
    public static void click(View view) {
        view.performClick();
        // Running the main looper lets the next tap in the same test be accepted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void choosesHowToAddAfterThePermissionNotice() throws Exception {
        LuSelectAddTypeActivity select = openAddScreen(runner);
        // first time: the notice, then the permissions
        Dialog notice = shownDialog();
        // On the first visit the notice is shown before any permission prompt.
        assertEquals(select.getString(R.string.perm_tips), ((TextView) notice.findViewById(R.id.notify_msg)).getText().toString());
        // The positive button stores perm_notify and then requests the permissions, which include
        // BLUETOOTH_SCAN.
        notice.findViewById(R.id.notify_pos).performClick();
        assertTrue(PreferenceUtil.getBoolean("perm_notify"));
        assertTrue(java.util.Arrays.asList(shadowOf(select).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));
        // Before any choice the Bluetooth option is selected.
        assertEquals(R.id.add_bluetooth_view, select.selectType);

        choose(select, R.id.add_manule_view);
        assertEquals(R.id.add_manule_view, select.selectType);
        // next consumes the started intent; the same choice screen stays alive and is used for
        // every later choice.
        next(ManuallyCidAddActivity.class);
        choose(select, R.id.add_ap_view);
        assertEquals(InputWifiActivity.TYPE_AP, next(InputWifiActivity.class).getIntent().getIntExtra("type", -1));
        // The hotspot option sets DeviceFragment.isApSetNet; the "connect to hotspot" option at
        // the end of this block clears it again.
        assertTrue(DeviceFragment.isApSetNet);
        choose(select, R.id.add_bluetooth_view);
        assertEquals(InputWifiActivity.TYPE_BLE, next(InputWifiActivity.class).getIntent().getIntExtra("type", -1));
        choose(select, R.id.add_ap_connect_view);
        // Wi-Fi settings is a system screen, so only the intent's action is checked rather than
        // building an activity.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        assertFalse(DeviceFragment.isApSetNet);
        // "QR code" with the location service off: the way to its settings
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        // GPS off makes the QR option show the location dialog instead of going on.
        shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        choose(select, R.id.add_qrcode_view);
        assertEquals(select.getString(R.string.location), ((TextView) shownDialog().findViewById(R.id.notify_msg)).getText().toString());
        shownDialog().findViewById(R.id.notify_pos).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        // the notice comes once
        ShadowDialog.reset();
        // A second screen: perm_notify is now true, so no notice appears, yet the permissions are
        // still requested directly.
        LuSelectAddTypeActivity again = Robolectric.buildActivity(LuSelectAddTypeActivity.class).setup().get();
        assertNull(shownDialog());
        assertTrue(shadowOf(again).getLastRequestedPermission() != null);
    }

    @Test
    public void addsByTypingTheCid() throws Exception {
        LuSelectAddTypeActivity select = openAddScreen(runner);
        shownDialog().findViewById(R.id.notify_pos).performClick();
        choose(select, R.id.add_manule_view);
        ManuallyCidAddActivity manual = next(ManuallyCidAddActivity.class);
        // no CID typed: the screen says so and stays
        click(manual.findViewById(R.id.start));
        assertEquals(manual.getString(R.string.ENTER_SN_HINT), ShadowToast.getTextOfLatestToast());
        // Null here means the tap started no activity.
        assertNull(started());

        ((EditText) manual.findViewById(R.id.device_cid)).setText(FREE_CID);
        ((EditText) manual.findViewById(R.id.device_name)).setText("Garage");
        click(manual.findViewById(R.id.start));
        // The bind screen talks to the server with the typed CID and name.
        ApOneStepActivity bind = next(ApOneStepActivity.class);
        // Once the server accepts, the app goes to Home and the bind screen finishes.
        next(HomeActivity.class);
        assertTrue(bind.isFinishing());
        assertTrue(runner.server.state().boundCids(ACCOUNT).contains(FREE_CID));
        // The typed name becomes the device's alias on the server.
        assertEquals("Garage", runner.server.state().deviceAlias(FREE_CID));
    }

    @Test
    public void conringBuildAsksForThePhoneNumberAfterBinding() throws Exception {
        // The static switch is set before the first screen opens, so the whole flow runs with
        // g_oem_conring.
        Utils.g_current_oem = Utils.g_oem_conring;
        try {
            LuSelectAddTypeActivity select = openAddScreen(runner);
            shownDialog().findViewById(R.id.notify_pos).performClick();
            choose(select, R.id.add_manule_view);
            ManuallyCidAddActivity manual = next(ManuallyCidAddActivity.class);
            ((EditText) manual.findViewById(R.id.device_cid)).setText(FREE_CID);
            click(manual.findViewById(R.id.start));
            next(ApOneStepActivity.class);
            // After binding, the app asks for a phone number instead of going Home, passing the
            // CID along.
            assertEquals(FREE_CID, next(LuAddPhoneNumberActivity.class).getIntent().getStringExtra("cid"));
            assertTrue(runner.server.state().boundCids(ACCOUNT).contains(FREE_CID));
            // No name was typed, so the alias is the smart_fourG_device_text string followed by
            // the CID, e.g. that string plus 290000000003.
            assertEquals(manual.getString(R.string.smart_fourG_device_text) + FREE_CID, runner.server.state().deviceAlias(FREE_CID));
        } finally {
            // Restored in finally because the field is static and later tests in the same JVM
            // would otherwise inherit it.
            Utils.g_current_oem = 0;
        }
    }

    @Test
    public void addsByScanningTheCodeOnTheCamera() throws Exception {
        // Granted up front so the scan screen opens without permission prompts.
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        LuSelectAddTypeActivity select = openAddScreen(runner);
        shownDialog().findViewById(R.id.notify_pos).performClick();
        choose(select, R.id.add_manule_qrcode_view);
        ScanAddActivity scan = next(ScanAddActivity.class);
        // a code that holds no CID: the screen says so and keeps reading
        assertTrue(scan.cameraScan.analyzeFrame(qrFrame("hello")));
        // Idling lets the toast posted by the analyser show.
        AppRunner.idle(100);
        assertEquals(scan.getString(R.string.scan_add_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // The CID travels as the sn query parameter of a link in the code.
        assertTrue(scan.cameraScan.analyzeFrame(qrFrame("https://d.example/add?sn=" + FREE_CID)));
        ApOneStepActivity bind = next(ApOneStepActivity.class);
        // The bind screen is told it came from a scan, and the scan screen finishes.
        assertTrue(bind.getIntent().getBooleanExtra("isScanAdd", false));
        assertTrue(scan.isFinishing());
        next(HomeActivity.class);
        assertTrue(runner.server.state().boundCids(ACCOUNT).contains(FREE_CID));
    }

    /** ApOneStepActivity: bound by another account, unknown CID, no answer in 3 minutes, then the retry. */
    @Test
    public void bindRefusalsAndTheRetryAfterATimeout() throws Exception {
        runner.logIn();
        // bindScreen opens the bind screen directly with the CID, without going through the choice
        // screen.
        ApOneStepActivity taken = bindScreen(OTHERS_CID);
        AppRunner.waitFor(() -> shownDialog() != null, 10_000);
        assertEquals(taken.getString(R.string.CID_USED_mykj), ((TextView) shownDialog().findViewById(R.id.notify_msg)).getText().toString());
        shownDialog().findViewById(R.id.notify_pos).performClick();
        // Acknowledging the refusal returns to Home, and nothing is bound to this account.
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(runner.server.state().boundCids(ACCOUNT).contains(OTHERS_CID));

        // A CID the server does not know ends on the failure panel instead of a dialog.
        ApOneStepActivity unknown = bindScreen("999999999999");
        AppRunner.waitFor(() -> unknown.findViewById(R.id.rl_add_device_fail).getVisibility() == View.VISIBLE, 10_000);
        assertTrue(((TextView) unknown.findViewById(R.id.tv_device_fail_reason)).getText().toString()
                .endsWith(unknown.getResources().getStringArray(R.array.bind_result_reasons)[4]));

        // With the server down, the bind request gets no answer.
        runner.server.stop();
        ApOneStepActivity noAnswer = bindScreen(FREE_CID);
        // Advances the main looper's clock by three minutes so the bind screen's timeout fires
        // without waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.VISIBLE, noAnswer.findViewById(R.id.rl_add_device_fail).getVisibility());
        assertEquals(noAnswer.getString(R.string.NO_NERWORK_CHEAKDEVICE),
                ((TextView) noAnswer.findViewById(R.id.tv_device_fail_reason)).getText().toString());
        // Restarted on the saved port so the app's stored server link reaches it again.
        runner.server.start(port);
        // Waits for the app to log in again, so the retry runs with a session.
        AppRunner.waitFor(() -> com.telberix.agreement.AppConnector.getInstance().isLogin(), 20_000);
        // The retry on the same screen now binds and goes Home.
        click(noAnswer.findViewById(R.id.btn_try_again));
        next(HomeActivity.class);
        assertTrue(runner.server.state().boundCids(ACCOUNT).contains(FREE_CID));
    }

    @Test
    public void addsByHandingTheWifiOverTheCamerasHotspot() throws Exception {
        // the camera on its hotspot, reached over local P2P (stubserver.ApCameraStub)
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ap-camera.json")), UTF_8));
        File camera = File.createTempFile("ap-camera", ".json");
        Files.write(camera.toPath(), seed.put("did", AP_CID).put("ssid", "NetCam-0004").toString().getBytes(UTF_8));
        // The property names that file; tearDown clears it.
        System.setProperty("ap.camera", camera.getPath());
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Keeps the home network's id to check later that the app switches back to it.
        int home = homeWifi(runner);
        runner.logIn();
        LuSelectAddTypeActivity select = openAddScreen(runner);
        shownDialog().findViewById(R.id.notify_pos).performClick();
        choose(select, R.id.add_ap_view);
        InputWifiActivity input = next(InputWifiActivity.class);
        ((EditText) input.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        click(input.findViewById(R.id.btn_next));
        APWifiActivity ap = next(APWifiActivity.class);
        // The button sends the user to system Wi-Fi settings to join the camera's hotspot.
        click(ap.findViewById(R.id.btnGoWifi));
        Intent settings = started();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // The phone must be on the hotspot before the settings screen returns, since the app goes
        // on from there.
        joinWifi(runner, "NetCam-0004");
        // Coming back from system settings gives RESULT_CANCELED with no data, as on a phone.
        shadowOf(ap).receiveResult(settings, Activity.RESULT_CANCELED, null);

        BindResultActivity result = next(BindResultActivity.class);
        // Takes the first command numbered 1009 that the stub camera received; its S and P fields
        // carry the typed network and password.
        JSONObject given = stubserver.ApCameraStub.commands().stream().filter(c -> c.optInt("cmd") == 1009).findFirst().get();
        assertEquals("HomeWiFi", given.getString("S"));
        assertEquals("secret12", given.getString("P"));
        // the phone goes back to the stored home Wi-Fi (quoted in its configuration)
        assertEquals(home, (int) shadowOf(wifiManager(runner)).getLastEnabledNetwork().first);
        // Moves the connection back to home Wi-Fi so the app can reach the server and show
        // success.
        joinWifi(runner, "HomeWiFi");
        finishAtHome(result);
        assertTrue(runner.server.state().boundCids(ACCOUNT).contains(AP_CID));
    }

    @Test
    public void addsOverBluetooth() throws Exception {
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) runner.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With the adapter off, the screen first asks the user to turn Bluetooth on.
        shadowOf(adapter).setEnabled(false);
        homeWifi(runner);
        runner.logIn();
        LuSelectAddTypeActivity select = openAddScreen(runner);
        shownDialog().findViewById(R.id.notify_pos).performClick();
        choose(select, R.id.add_bluetooth_view);
        InputWifiActivity input = next(InputWifiActivity.class);
        // Bluetooth is off: the phone asks to turn it on, then looks for the camera
        TextView state = input.findViewById(R.id.tv_ble_state);
        assertEquals(input.getString(R.string.input_wifi_ble_off), state.getText().toString());
        Intent turnOn = started();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, turnOn.getAction());
        shadowOf(adapter).setEnabled(true);
        // Turning Bluetooth on and answering RESULT_OK makes the screen start searching.
        shadowOf(input).receiveResult(turnOn, Activity.RESULT_OK, null);
        assertEquals(input.getString(R.string.input_wifi_ble_searching), state.getText().toString());
        // the camera advertises; the phone connects to it
        BluetoothDevice device = adapter.getRemoteDevice("02:00:00:00:29:03");
        shadowOf(device).setName("NetCam-0003");
        // Delivers the advertisement to every scan callback the app registered.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        // Wraps the first GATT the app opened; this must happen before the connection change so
        // the services and callback swap are in place when the app discovers services.
        BleCamera camera = new BleCamera(shadowOf(device).getBluetoothGatts().get(0));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppRunner.idle(100);
        // Once connected, the state line names the found camera.
        assertEquals(input.getString(R.string.input_wifi_ble_found, "NetCam-0003"), state.getText().toString());
        ((EditText) input.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        click(input.findViewById(R.id.btn_next));

        BindResultActivity result = next(BindResultActivity.class);
        // The camera's wifi field is filled when the app's Wi-Fi write arrives, so the test waits
        // for it.
        AppRunner.waitFor(() -> camera.wifi != null, 10_000);
        JSONObject wifi = new JSONObject(camera.wifi);
        assertEquals("HomeWiFi", wifi.getString("S"));
        assertEquals("secret12", wifi.getString("P"));
        // the camera joins the Wi-Fi and reaches the server with the bind code
        assertEquals(0, runner.server.cameraBindsWithCode(FREE_CID, wifi.getString("C")));
        finishAtHome(result);
        assertTrue(runner.server.state().boundCids(ACCOUNT).contains(FREE_CID));
    }

    /** Waits for BindResultActivity to show success, then takes "Done" to Home. */
    private static void finishAtHome(BindResultActivity result) throws Exception {
        // Waits up to 20_000 for the success panel, since binding finishes asynchronously.
        AppRunner.waitFor(() -> result.findViewById(R.id.ll_bind_succeed).getVisibility() == View.VISIBLE, 20_000);
        click(result.findViewById(R.id.btn_complete));
        assertTrue(result.isFinishing());
        next(HomeActivity.class);
    }

    static WifiManager wifiManager(AppRunner runner) {
        return (WifiManager) runner.app.getSystemService(Context.WIFI_SERVICE);
    }

    public static void joinWifi(AppRunner runner, String ssid) {
        // Only the connection info changes; no network is added.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager(runner)).setConnectionInfo(info);
    }

    /** The phone is on its stored home Wi-Fi; returns that network's id. */
    static int homeWifi(AppRunner runner) {
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in quotes, unlike the plain name joinWifi sets.
        home.SSID = "\"HomeWiFi\"";
        joinWifi(runner, "HomeWiFi");
        // The id from addNetwork is what getLastEnabledNetwork reports when the app re-enables
        // this network.
        return wifiManager(runner).addNetwork(home);
    }

    /** A camera's Bluetooth side: answers BleServer's smart-config writes on 0x2A2D through 0x2A2F. */
    static final class BleCamera extends BluetoothGattCallback {
        /**
         * The app's own GATT callback, to which every event is forwarded.
         */
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic command = chara(0x2a2d, BluetoothGattCharacteristic.PROPERTY_WRITE);
        private final BluetoothGattCharacteristic notify = chara(0x2a2f, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        /**
         * Written on the callback path and read by the test through waitFor, so it is volatile;
         * null until the Wi-Fi write arrives.
         */
        volatile String wifi;

        BleCamera(BluetoothGatt gatt) {
            // One primary service holding three characteristics; only the first and third are kept
            // in fields.
            BluetoothGattService service = new BluetoothGattService(uuid(0x180b), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(command);
            service.addCharacteristic(chara(0x2a2e, BluetoothGattCharacteristic.PROPERTY_WRITE));
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            // Lets the app's notification setup on the third characteristic succeed.
            shadowOf(gatt).allowCharacteristicNotification(notify);
            // The app's callback must be read before it is replaced, or it would be lost and this
            // class would forward to itself.
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
        }

        static UUID uuid(int id) {
            // Builds the full UUID from a 16-bit id in the standard Bluetooth base UUID, e.g.
            // 0x180b gives 0000180b-0000-1000-8000-00805f9b34fb.
            return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
        }

        static BluetoothGattCharacteristic chara(int id, int property) {
            // Every characteristic gets write permission, whatever its property.
            return new BluetoothGattCharacteristic(uuid(id), property, BluetoothGattCharacteristic.PERMISSION_WRITE);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connection changes pass through unchanged.
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // later, as on a phone: the shadow would answer inside discoverServices()
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // Forwarded first so the app sees its write complete before the reply arrives as a
            // notification.
            app.onCharacteristicWrite(gatt, c, status);
            // The bytes the app wrote; the first byte selects the reply.
            byte[] in = c.getValue();
            byte[] out;
            if (in[0] == 0x01) {
                out = new byte[]{(byte) 0xF1, 0x01}; // not configured yet
            } else if (in[0] == 0x02) {
                // The second byte is the payload length and the text starts at offset 2; & 0xff
                // keeps lengths 128 to 255 positive, e.g. {0x02, 0x05, ...} reads 5 bytes from
                // index 2.
                wifi = new String(in, 2, in[1] & 0xff, UTF_8);
                out = new byte[]{(byte) 0xF2, 0x00};
            } else if (in[0] == 0x04) {
                out = new byte[]{(byte) 0xF4, 0x00, 0x00}; // joined
            } else {
                // Any other first byte gets no reply.
                return;
            }
            // The reply reaches the app as a characteristic-changed event on the notify
            // characteristic.
            notify.setValue(out);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static ApOneStepActivity bindScreen(String cid) throws Exception {
        // Clears earlier dialogs so shownDialog only finds this screen's.
        ShadowDialog.reset();
        // The bind screen reads the CID and name from its intent.
        Intent intent = new Intent().putExtra("cid", cid).putExtra("name", "Cam");
        return Robolectric.buildActivity(ApOneStepActivity.class, intent).setup().get();
    }

    /** A camera frame showing the QR code of the text. */
    public static Bitmap qrFrame(String text) throws Exception {
        // Encodes the text into a 240 by 240 module grid.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i maps to x = i % 240 and y = i / 240, e.g. 241 is (1, 1); set
            // modules are opaque black and the rest opaque white.
            pixels[i] = m.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
        }
        // Builds an ARGB_8888 bitmap from the filled pixels, ready to pass to analyzeFrame.
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }
}
