/*
 * Robolectric tests that add a camera through BindDeviceActivity, either by showing a QR code the
 * stub server then binds with, or by reaching a camera on its own hotspot. Each test first joins
 * "HomeWiFi" and logs in, because openGuide() checks that the SSID field starts as "HomeWiFi"
 * before it walks the add screen, InputWifiActivity and the result hand-back to the guide page.
 * shownCode() decodes the QR bitmap with ZXing into JSON, so the tests can check the credentials
 * and bind code it carries. HotspotCamera listens on loopback UDP 10008, and a faked DHCP gateway
 * points the app at it. Both paths end at the result page.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.FREE_CID;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.OTHERS_CID;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.choose;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.click;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.joinWifi;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.next;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.openAddScreen;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.shownDialog;
import static com.prinono.netcam.activity.device.addDevice.AddCameraJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.addDevice.InputWifiActivity;
import com.prinono.netcam.activity.device.addDevice.LightPromptActivity;
import com.prinono.netcam.activity.device.addDevice.LuSelectAddTypeActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.telberix.agreement.AppConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Adding a camera through BindDeviceActivity: a QR code on the phone, or the camera's hotspot. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceJobsTest {
    /**
     * Static, so the port one setUp reads from preferences is what the next setUp passes to start;
     * before any is read it is 0.
     */
    private static int port;
    private AppRunner runner;
    /**
     * Cached within a test, so only the first openGuide() has to dismiss the add screen's dialog;
     * later calls reuse this activity.
     */
    private LuSelectAddTypeActivity select;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner().start(port);
        // Read back after start, because start may have been given 0 and the runner stores the
        // port it really used.
        port = runner.app.getSharedPreferences("app_settings", 0).getInt("server_port", 0);
        // The Wi-Fi and location permissions and an enabled GPS provider are set up so the add
        // flow does not stop at permission or location prompts.
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Returns the fragment currently in the bind container, or null when there is none, in which
     * case callers fail on getView().
     */
    static Fragment page(BindDeviceActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_bind_container);
    }

    /** C1 "QR code" -> the Wi-Fi for the camera -> the guide page. */
    private BindDeviceActivity openGuide() throws Exception {
        if (select == null) {
            // The dialog shown on first opening the add screen is confirmed once here; a reused
            // select no longer shows it.
            select = openAddScreen(runner);
            shownDialog().findViewById(R.id.notify_pos).performClick();
        }
        choose(select, R.id.add_qrcode_view);
        BindDeviceActivity bind = next(BindDeviceActivity.class);
        InputWifiActivity input = next(InputWifiActivity.class);
        EditText ssid = input.findViewById(R.id.et_wifi_ssid);
        // The SSID comes prefilled from the joined network, so callers must have joined "HomeWiFi"
        // first.
        assertEquals("HomeWiFi", ssid.getText().toString());
        // An empty SSID is tried first to check that "next" is refused with the empty-SSID toast.
        ssid.setText("");
        click(input.findViewById(R.id.btn_next));
        assertEquals(input.getString(R.string.input_wifi_ssid_empty), ShadowToast.getTextOfLatestToast());
        ssid.setText("HomeWiFi");
        ((EditText) input.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        click(input.findViewById(R.id.btn_next));
        assertTrue(input.isFinishing());
        // Robolectric does not carry the finished InputWifiActivity's result back on its own, so
        // it is handed to BindDeviceActivity here.
        shadowOf(bind).receiveResult(input.getIntent(), Activity.RESULT_OK, shadowOf(input).getResultIntent());
        // Lets the main looper run long enough for the activity to swap in the guide fragment.
        AppRunner.idle(100);
        assertTrue(page(bind) instanceof GuideToSetWifiFragment);
        return bind;
    }

    /** Waits for the result page to show success, then takes "Save" to Home. */
    private void finishAtHome(BindDeviceActivity bind) throws Exception {
        // Polls for up to 20 s, since binding finishes asynchronously after the camera or server
        // reports.
        AppRunner.waitFor(() -> page(bind).getView().findViewById(R.id.ll_bind_succeed).getVisibility() == View.VISIBLE, 20_000);
        click(page(bind).getView().findViewById(R.id.btn_complete));
        assertTrue(bind.isFinishing());
        next(HomeActivity.class);
    }

    @Test
    public void addsByShowingTheWifiAsAQrCode() throws Exception {
        joinWifi(runner, "HomeWiFi");
        runner.logIn();
        BindDeviceActivity bind = openGuide();
        click(page(bind).getView().findViewById(R.id.add_help));
        // The help link opens LightPromptActivity with "type" 0; the -1 default would show if the
        // extra were missing.
        assertEquals(0, next(LightPromptActivity.class).getIntent().getIntExtra("type", -1));
        // the camera reads the code ...
        JSONObject wifi = shownCode(bind);
        // The QR JSON carries SSID under "S", password under "P", "Z" equal to 1, and a bind code
        // "C" that begins with the current session.
        assertEquals("HomeWiFi", wifi.getString("S"));
        assertEquals("secret12", wifi.getString("P"));
        assertEquals(1, wifi.getInt("Z"));
        assertTrue(wifi.getString("C").startsWith(AppConnector.getInstance().getSession()));
        // While the code is shown the window brightness is raised to 0.8; the check allows 0.01 of
        // float error.
        assertEquals(0.8f, bind.getWindow().getAttributes().screenBrightness, 0.01f);
        click(page(bind).getView().findViewById(R.id.btn_confirm));
        assertTrue(page(bind) instanceof BindResultFragment);
        // the code no longer shows: the screen's brightness is the system's again
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, bind.getWindow().getAttributes().screenBrightness, 0f);
        // ... joins the Wi-Fi and reaches the server with the bind code
        assertEquals(0, runner.server.cameraBindsWithCode(FREE_CID, wifi.getString("C")));
        finishAtHome(bind);
        assertTrue(runner.server.state().boundCids(AppRunner.ACCOUNT).contains(FREE_CID));
    }

    @Test
    public void pingsTheCameraOnItsHotspotAndHandsItTheWifi() throws Exception {
        joinWifi(runner, "HomeWiFi");
        runner.logIn();
        // Try-with-resources closes the UDP socket even when an assertion fails, so port 10008 is
        // free for the next test.
        try (HotspotCamera camera = new HotspotCamera(FREE_CID)) {
            BindDeviceActivity bind = openGuide();
            // The phone switches to the camera's hotspot network, which makes the guide's "next"
            // take the hotspot path instead of the QR page.
            joinWifi(runner, "NetCam-0003");
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 127 | (1 << 24);
            shadowOf((WifiManager) runner.app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
            click(page(bind).getView().findViewById(R.id.btn_sure));
            finishAtHome(bind);
            // HotspotCamera stores the SSID and password it received joined by "/".
            assertEquals("HomeWiFi/secret12", camera.wifi);
        }
        assertTrue(runner.server.state().boundCids(AppRunner.ACCOUNT).contains(FREE_CID));
        // With no name given, the bound camera's alias is its cid.
        assertEquals(FREE_CID, runner.server.state().deviceAlias(FREE_CID));
    }

    /** The camera is held by another account (QR path); a camera on its hotspot that does not answer. */
    @Test
    public void refusalsOfTheQrAndHotspotPaths() throws Exception {
        joinWifi(runner, "HomeWiFi");
        runner.logIn();
        BindDeviceActivity taken = openGuide();
        // The same free bind code is then used by the server for OTHERS_CID, which is held by
        // another account.
        String code = shownCode(taken).getString("C");
        click(page(taken).getView().findViewById(R.id.btn_confirm));
        // The server's answer for the taken camera is 204, after which the app shows a dialog
        // naming the owning account.
        assertEquals(204, runner.server.cameraBindsWithCode(OTHERS_CID, code));
        AppRunner.waitFor(() -> shownDialog() != null, 10_000);
        assertEquals(taken.getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED, "other@example.com"),
                ((TextView) shownDialog().findViewById(R.id.notify_msg)).getText().toString());
        shownDialog().findViewById(R.id.notify_pos).performClick();
        assertTrue(taken.isFinishing());
        assertFalse(runner.server.state().boundCids(AppRunner.ACCOUNT).contains(OTHERS_CID));

        joinWifi(runner, "HomeWiFi");
        // No HotspotCamera is running here, so the app's UDP requests go unanswered and the page
        // waits out its timeout.
        BindDeviceActivity silent = openGuide();
        joinWifi(runner, "NetCam-0003");
        click(page(silent).getView().findViewById(R.id.btn_sure));
        // Allows 15 s for the unanswered hotspot attempt to fall through to the failure layout
        // with the timeout text.
        AppRunner.waitFor(() -> page(silent) instanceof BindResultFragment
                && page(silent).getView().findViewById(R.id.ll_bind_failed).getVisibility() == View.VISIBLE, 15_000);
        assertEquals(silent.getString(R.string.TIMEOUT_TRY_AGIN),
                ((TextView) page(silent).getView().findViewById(R.id.binding_fail_sate)).getText().toString());

        // no camera reads the code, and the page's 120 s run out while the user is away
        joinWifi(runner, "HomeWiFi");
        BindDeviceActivity away = openGuide();
        shownCode(away);
        click(page(away).getView().findViewById(R.id.btn_confirm));
        // The activity is paused before the clock is advanced, so the timeout expires while it is
        // in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(away);
        // 125 s of main-looper time passes, beyond the page's 120 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        // Resumes the paused activity through Activity's performResume, with arguments false and
        // "back", so the page handles coming back after the timeout.
        ReflectionHelpers.callInstanceMethod(Activity.class, away, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        assertEquals(View.VISIBLE, page(away).getView().findViewById(R.id.ll_bind_failed).getVisibility());
    }

    /** Guide "next" (phone on the home Wi-Fi): the QR page; what its code says. */
    static JSONObject shownCode(BindDeviceActivity bind) throws Exception {
        // Called on the guide page with the phone on the home Wi-Fi; "next" then leads to
        // ScanQrcodeFragment.
        click(page(bind).getView().findViewById(R.id.btn_sure));
        // Waits until confirm is enabled, so the QR image is in place before it is read.
        AppRunner.waitFor(() -> page(bind) instanceof ScanQrcodeFragment
                && page(bind).getView().findViewById(R.id.btn_confirm).isEnabled(), 10_000);
        ImageView code = page(bind).getView().findViewById(R.id.iv_qrcode);
        // The drawable must be a BitmapDrawable, or the cast throws.
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row (stride w) into one array for RGBLuminanceSource.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing binarizes and decodes the image; if no code is found decode throws, and the
        // decoded text must be a JSON object.
        return new JSONObject(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    /** A camera on its own hotspot, answering ClientUDP's ping, details request and Wi-Fi on 127.0.0.1. */
    static final class HotspotCamera implements AutoCloseable {
        /**
         * Bound on construction, before the thread starts, so a port already in use makes the
         * constructor throw and no thread is left running.
         */
        final DatagramSocket socket = new DatagramSocket(10008, InetAddress.getLoopbackAddress());
        /**
         * Volatile because the receiving thread writes it and the test thread reads it.
         */
        volatile String wifi;

        HotspotCamera(String cid) throws Exception {
            Thread t = new Thread(() -> {
                // The buffer is reused for each packet; each one is fully handled before the next
                // receive.
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        // Messages are little-endian: a short id, then a string (short length and
                        // UTF-8 bytes) that is skipped.
                        ByteBuffer in = ByteBuffer.wrap(p.getData(), 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                        short id = in.getShort();
                        str(in);
                        // Replies are built in 256 bytes; a longer reply throws
                        // BufferOverflowException, which ends the thread through the catch below.
                        ByteBuffer out = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
                        if (id == 1) {
                            out.putShort((short) 2);
                            put(out, cid);
                        } else if (id == 6) {
                            out.putShort((short) 7);
                            put(out, cid);
                            put(out, "02:00:00:00:29:03");
                            put(out, "3.2.1");
                            out.putInt(29).putInt(1);
                        } else if (id == 4) {
                            // For id 4, one short is skipped, then the SSID and password strings
                            // are read in that order.
                            in.getShort();
                            wifi = str(in) + "/" + str(in);
                            out.putShort((short) 5);
                            put(out, cid);
                        } else {
                            // Any other id gets no reply.
                            continue;
                        }
                        // Only the bytes written (out.position()) are sent, back to the sender's
                        // address.
                        socket.send(new DatagramPacket(out.array(), out.position(), p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // Daemon, so a thread blocked in receive does not keep the JVM alive; close() ends it
            // by making receive throw.
            t.setDaemon(true);
            t.start();
        }

        /**
         * Writes a short UTF-8 byte length, then the bytes; for example "3.2.1" becomes 05 00
         * followed by five bytes.
         */
        static void put(ByteBuffer b, String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) x.length).put(x);
        }

        /**
         * Reads one string in the put() format; a length above the remaining bytes throws
         * BufferUnderflowException, which ends the thread.
         */
        static String str(ByteBuffer b) {
            byte[] x = new byte[b.getShort()];
            b.get(x);
            return new String(x, StandardCharsets.UTF_8);
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
