/*
 * Drives the live-view screen and its helpers under Robolectric against a stub cloud server and a
 * stub hotspot camera, checking results in what the server recorded (latest DP values, forwarded
 * values, audio flags) or in the views, dialogs and toasts. Each test gets a fresh AppRunner in
 * the @Before, whose server port is copied into the first test's application so the long-lived
 * server link reaches it; the @After closes every screen and stops the server. Job tests go
 * through home(), which logs in and opens the Devices tab, and openLive(), which then taps one
 * camera's card. Rule tests call units directly: RockerController mappings, P2PMgt against the
 * hotspot stub and PlayUtils lens parameters.
 */
package com.prinono.netcam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.DRABETO;
import com.drabeto.P2PMgt;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.setting.SdCardInfoActivity;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.LowBatteryDialog;
import com.prinono.netcam.receiver.PhoneReceiver;
import com.prinono.netcam.util.PlayUtils;
import com.prinono.netcam.view.MotionDectionView;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.contants.ClientConstants;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.ys.module.adapter.base.BaseRecylerAdapter;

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
import java.util.Collections;
import java.util.List;

import stubserver.ApCameraStub;

/** Live view jobs (D1-D15) from the Devices tab, against the cloud-server and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    private static final String PTZ_CAM = "290000000001";
    private static final String BATTERY_CAM = "140000000002";
    private static final String PANO_CAM = "135000000007";
    private static final String GUNBALL_CAM = "520000000008";
    // The server link keeps the process's first application; its settings lead the later tests too.
    private static Context linkApp;
    private AppRunner runner;
    /**
     * Set by openLive() or by apDirectCamera(); the tests read the page through it after opening.
     */
    private PlayerVideoActivity live;

    @Before
    public void startServer() throws Exception {
        // The server of this runner is the one the test talks to.
        runner = new AppRunner().start(0);
        if (linkApp == null) linkApp = runner.app;
        // Example: if this runner's server took port 40123, it is written into linkApp's
        // "app_settings", so a link started under the first test's context connects to 40123; on
        // the first test both contexts are the same and the write changes nothing.
        int port = runner.app.getSharedPreferences("app_settings", 0).getInt("server_port", 0);
        // commit() writes at once, so the port is in place before the login reads it.
        linkApp.getSharedPreferences("app_settings", 0).edit().putInt("server_port", port).commit();
    }

    @After
    public void stopServer() {
        // the screens close, so their polls do not reach the next test
        for (int i = runner.controllers.size() - 1; i >= 0; i--) {
            try {
                // pause, stop and destroy in that order, the lifecycle order Robolectric expects.
                runner.controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Stops the stub server only after the screens are closed.
        runner.stop();
    }

    /** Logs the account in and starts the app: the Devices tab. */
    private HomeActivity home(String account, String password) throws Exception {
        // Both contexts get the credentials: the link reads linkApp, the screens read runner.app;
        // the password is stored as its MD5 hash.
        for (Context app : new Context[]{runner.app, linkApp}) {
            PreferenceUtil.setLoginAccount(app, account);
            PreferenceUtil.setPSW(app, Utils.getMD5(password.getBytes()));
            PreferenceUtil.setIsLogout(app, false);
        }
        // A bare Activity is in front while the login runs and is finished once the session id is
        // set.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        AppConnector.getInstance().loginToServer();
        // The login counts as done when the server has handed out a non-empty session id.
        AppRunner.waitFor(() -> !PreferenceUtil.getSessionId(runner.app).isEmpty(), 10_000);
        login.finish();
        // The launched activity is the Devices tab, cast to HomeActivity.
        return (HomeActivity) runner.launch(4000);
    }

    /** Logs the account in, starts the app and taps the camera's card on the Devices tab. */
    private PlayerVideoActivity openLive(String account, String password, String cid) throws Exception {
        HomeActivity home = home(account, password);
        RecyclerView list = home.findViewById(R.id.video_list);
        // The adapter's list holds the cameras in card order, so an index in it is an adapter
        // position.
        List<MsgCidData> devs = ((BaseRecylerAdapter<MsgCidData, ?>) list.getAdapter()).getList();
        int pos = -1;
        // Keeps the last matching position; if the cid is not in the list, pos stays -1 and no
        // holder is found below.
        for (int i = 0; i < devs.size(); i++) {
            if (devs.get(i).cid.equals(cid)) pos = i;
        }
        // A RecyclerView only binds holders it has laid out, so it is sized tall enough to lay out
        // the card before the holder lookup.
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.view_item).performClick();
        // The activity the card tap opened is the live page.
        live = (PlayerVideoActivity) runner.run(3000);
        return live;
    }

    /**
     * Same as above with the default account of AppRunner.
     */
    private PlayerVideoActivity openLive(String cid) throws Exception {
        return openLive(AppRunner.ACCOUNT, AppRunner.PASSWORD, cid);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Every wait in these tests is bounded to 10 seconds unless a test calls AppRunner.waitFor
        // with its own bound.
        AppRunner.waitFor(condition, 10_000);
    }

    private static View dialogView(int id) {
        // Looks only in the newest dialog, so it must be called after the dialog it means has been
        // shown.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String dialogText() {
        return ((TextView) dialogView(R.id.notify_msg)).getText().toString();
    }

    private String forward(String cid, long id) {
        // A missing value becomes "", so the contains() checks in the waits read false instead of
        // failing on null.
        String v = runner.server.state().forwardValue(cid, id);
        return v == null ? "" : v;
    }

    private static void touchAt(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (x, y), with down time and event time both now.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void touch(View v, int action, float... xs) {
        // Builds one event with a pointer for each x; example: touch(v, ACTION_MOVE, 300, 500)
        // gives two pointers with ids 0 and 1 at (300, 100) and (500, 100).
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, buttons, device, edge flags, source and flags are 0; x and y precision are
        // 1.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // ---- jobs ----

    @Test
    public void watchLiveVideo() throws Exception {
        // The page stores the camera's resolution and enables full screen once the stream is up;
        // the cover over the video is hidden.
        openLive(PTZ_CAM);
        assertEquals("1280x720", PreferenceUtil.getResolution(live, PTZ_CAM));
        assertTrue(live.findViewById(R.id.img_full).isEnabled());
        assertEquals(View.INVISIBLE, ((VideoContainer) live.findViewById(R.id.container)).getCover().getVisibility());
        assertEquals(1, MsgPackUtils.unpackInt(runner.server.state().latestDp(PTZ_CAM, 513)));
        // the server link drops: the mains camera's stream ends and the page says so
        runner.server.stop();
        // Waits for the error view, then checks it shows the UPDATE_FAIL text.
        waitFor(() -> live.findViewById(R.id.vc_error).getVisibility() == View.VISIBLE);
        assertEquals(live.getString(R.string.UPDATE_FAIL),
                ((TextView) live.findViewById(R.id.vc_error_text)).getText().toString());
    }

    @Test
    public void listenAndTalk() throws Exception {
        openLive(PTZ_CAM);
        AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
        // Listening sets the first of the camera's two audio flags on the server.
        live.findViewById(R.id.img_listen).performClick();
        waitFor(() -> runner.server.state().audio(PTZ_CAM)[0]);
        // a headset takes the sound off the loudspeaker
        live.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Gives the main looper time to deliver the broadcast to the page's receiver.
        AppRunner.idle(100);
        assertFalse(audio.isSpeakerphoneOn());
        // talking asks for the microphone first, with a way to refuse
        live.findViewById(R.id.layTalk).performClick();
        assertEquals(View.VISIBLE, dialogView(R.id.notify_neg).getVisibility());
        dialogView(R.id.notify_pos).performClick();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // Robolectric does not answer permission requests on its own, so the test grants the
        // microphone and hands the result to the page with the request code the page last used.
        shadowOf(runner.app).grantPermissions(mic);
        live.onRequestPermissionsResult(shadowOf(live).getLastRequestedPermission().requestCode, mic,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Talking sets the second flag and the first goes off.
        waitFor(() -> runner.server.state().audio(PTZ_CAM)[1]);
        assertFalse(runner.server.state().audio(PTZ_CAM)[0]);
        // a ringing phone takes the audio
        new PhoneReceiver().onReceive(runner.app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        AppRunner.idle(100);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    @Test
    public void snapshotToGallery() throws Exception {
        openLive(PTZ_CAM);
        File photos = new File(PathGetter.getJiaFeiGouPhotos());
        // Counts what the photo folder holds before the snapshot.
        int before = photos.list().length;
        live.findViewById(R.id.layTakePic).performClick();
        // Gives the save time to finish before the folder is read again.
        AppRunner.idle(300);
        File[] shots = photos.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(before + 1, shots.length);
        Bitmap shot = android.graphics.BitmapFactory.decodeFile(shots[shots.length - 1].getPath());
        // The saved picture is as wide as the 1280x720 stream.
        assertEquals(1280, shot.getWidth());
    }

    @Test
    public void switchQualityAndLens() throws Exception {
        openLive("live@example.com", "live1234", GUNBALL_CAM);
        // Tapping the quality label changes the camera's DP 513 value to 2 and the label to super
        // HD.
        live.findViewById(R.id.tv_hd).performClick();
        waitFor(() -> Integer.valueOf(2).equals(MsgPackUtils.unpackNoThrow(runner.server.state().latestDp(GUNBALL_CAM, 513), Integer.class)));
        assertEquals(live.getString(R.string.Tap1_Camera_Video_HD_super), ((TextView) live.findViewById(R.id.tv_hd)).getText().toString());
        // the switcher of a gunball camera picks the lens
        View switcher = live.findViewById(R.id.vc_switcher);
        // The switcher is given a 200x40 size, so x 150 is in its right half.
        switcher.layout(0, 0, 200, 40);
        touch(switcher, MotionEvent.ACTION_DOWN, 150);
        touch(switcher, MotionEvent.ACTION_UP, 150);
        // The lens choice goes to the camera as a value forwarded under 1014.
        waitFor(() -> forward(GUNBALL_CAM, 1014).contains("\"switchButton\":1"));
    }

    @Test
    public void ptzTurnsAndResetsCamera() throws Exception {
        openLive(PTZ_CAM);
        // Opening the PTZ panel shows its button bar.
        live.findViewById(R.id.layPtz).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.layBar3).getVisibility());
        View right = live.findViewById(R.id.layPtzRight);
        // Pressing right moves the camera with direction 3; letting go sends direction 0.
        touch(right, MotionEvent.ACTION_DOWN, 1);
        waitFor(() -> ptz(PTZ_CAM).direction == 3);
        touch(right, MotionEvent.ACTION_UP, 1);
        waitFor(() -> ptz(PTZ_CAM).direction == 0);
        // Reset asks first; after confirming, direction 9 is sent.
        live.findViewById(R.id.layPtzReset).performClick();
        dialogView(R.id.notify_pos).performClick();
        waitFor(() -> ptz(PTZ_CAM).direction == 9);
    }

    private DP.DPCameraShakingMachine ptz(String cid) {
        // DP 537 is read from the server; with no value yet, a new object is returned so the waits
        // can keep polling.
        byte[] v = runner.server.state().latestDp(cid, 537);
        return v == null ? new DP.DPCameraShakingMachine() : MsgPackUtils.unpackNoThrow(v, DP.DPCameraShakingMachine.class);
    }

    @Test
    public void fullScreenAndPinchZoom() throws Exception {
        openLive(PTZ_CAM);
        // Tapping full screen asks for landscape.
        live.findViewById(R.id.img_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // Robolectric does not rotate by itself, so a landscape configuration is built and passed
        // to the page, which then hides its title bar.
        Configuration land = new Configuration(live.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        live.onConfigurationChanged(land);
        assertEquals(View.GONE, live.findViewById(R.id.ll_title).getVisibility());
        // two fingers spread 100 px, held still for a second move: the zoom follows the fingers
        TextureView video = (TextureView) ((android.view.ViewGroup) live.findViewById(R.id.vc_video_layout)).getChildAt(0);
        // The video view needs a size before it can take touches.
        video.layout(0, 0, 1000, 560);
        touch(video, MotionEvent.ACTION_DOWN, 300);
        // Second pointer down at x 400, 100 px from the first; the pointer index is shifted into
        // the action.
        touch(video, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400);
        // The second pointer moves to x 500, so the spread grows from 100 to 200 px; the repeated
        // move keeps it there.
        touch(video, MotionEvent.ACTION_MOVE, 300, 500);
        touch(video, MotionEvent.ACTION_MOVE, 300, 500);
        assertEquals(1.1f, video.getScaleX(), 0.001f);
        // the back key closes the first-time guide, then leaves full screen for portrait
        live.onBackPressed();
        // The first back press leaves the page in landscape; the second asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
    }

    @Test
    public void putLowPowerCameraToSleep() throws Exception {
        openLive(BATTERY_CAM);
        // The power button asks first; confirming puts the camera to sleep.
        live.findViewById(R.id.layPower).performClick();
        dialogView(R.id.notify_pos).performClick();
        // The Devices tab's power map records state 1 for this camera and the live page closes.
        assertEquals(1, (int) DeviceFragment.powerStateMap.get(BATTERY_CAM));
        assertTrue(live.isFinishing());
        // The sleep command reaches the camera as WorkMode 1 forwarded under 1038.
        waitFor(() -> forward(BATTERY_CAM, 1038).contains("\"WorkMode\":1"));
    }

    @Test
    public void panoramicMountAndLens() throws Exception {
        openLive("live@example.com", "live1234", PANO_CAM);
        // The mount mode and lens circle come from the stub camera and are stored in preferences
        // for this camera.
        waitFor(() -> PreferenceUtil.getPerspectiveMode(live, PANO_CAM) == 1);
        assertTrue(PreferenceUtil.getRoundConfig(live, PANO_CAM).contains("\"nr\":700"));
    }

    @Test
    public void motionAreaOverlay() throws Exception {
        openLive(PTZ_CAM);
        // The motion-area overlay is shown on this camera's page.
        assertEquals(View.VISIBLE, live.findViewById(R.id.lay_mdView).getVisibility());
        MotionDectionView area = live.findViewById(R.id.mdView);
        // drawn once, the area follows the camera's rectangle when the layout is next set
        area.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        Configuration port = new Configuration(live.getResources().getConfiguration());
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        live.onConfigurationChanged(port);
        // Lets the layout posted by the configuration change run before the area is read.
        AppRunner.idle(400);
        int[] rect = area.getLocation();
        // Left and right edges of the area, each allowed 1 px off.
        assertEquals(20, rect[0], 1);
        assertEquals(40, rect[2], 1);
    }

    @Test
    public void batteryAndLowBatteryWarning() throws Exception {
        openLive(BATTERY_CAM);
        // The battery text is checked only after the stream is up.
        waitFor(() -> live.findViewById(R.id.img_full).isEnabled());
        waitFor(() -> "80%".contentEquals(((TextView) live.findViewById(R.id.vc_battery_text)).getText()));
        // The camera now reports 15% battery under 1027; the page must show the low-battery
        // dialog.
        runner.server.cameraValue(BATTERY_CAM, 1027, "{\"BatInfo\":15}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LowBatteryDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sdCardStateOnLivePage() throws Exception {
        openLive(PTZ_CAM);
        // The card is reported gone by setting the stub's SD state to 0, 0.
        runner.server.sdCard(PTZ_CAM, 0, 0);
        AppRunner.idle(500);
        // back in front, the page reads the card's state again
        runner.controllers.get(runner.reached.indexOf(live)).pause().resume();
        // Leaves time for the page to ask for the card state again.
        AppRunner.idle(2500);
        live.findViewById(R.id.laySD).performClick();
        assertEquals(live.getString(R.string.NO_SDCARD), dialogText());
    }

    @Test
    public void shareCamera() throws Exception {
        openLive(PTZ_CAM);
        live.findViewById(R.id.layShare).performClick();
        // The share button opens a page for entering another account.
        Activity share = runner.run(2000);
        assertTrue(share instanceof NearSharedActivity);
        ((EditText) share.findViewById(R.id.ns_account)).setText("other@example.com");
        share.findViewById(R.id.ns_share).performClick();
        // The share is stored on the server as DP 603, holding the account and a share flag.
        waitFor(() -> runner.server.state().latestDp(PTZ_CAM, 603) != null);
        MessageMapper.DevAccountShare record = MsgPackUtils.unpackNoThrow(
                runner.server.state().latestDp(PTZ_CAM, 603), MessageMapper.DevAccountShare.class);
        assertEquals("other@example.com", record.account);
        assertTrue(record.isShare);
    }

    @Test
    public void formatDamagedSdCard() throws Exception {
        openLive(PTZ_CAM);
        // The stub reports the card in state 1, 5, which the page treats as damaged.
        runner.server.sdCard(PTZ_CAM, 1, 5);
        AppRunner.idle(500);
        live.findViewById(R.id.laySD).performClick();
        AppRunner.idle(200);
        assertEquals(live.getString(R.string.SD_INFO_1), dialogText());
        // The tap shows a dialog and opens no other page.
        assertNull(shadowOf(runner.app).peekNextStartedActivity());
        dialogView(R.id.notify_pos).performClick();
        // Confirming the format ends with the SAVE toast.
        waitFor(() -> live.getString(R.string.SAVE).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void faceRegisteredDot() throws Exception {
        openLive(PTZ_CAM);
        // another camera's registration is not this one's
        runner.server.faceRegistered(BATTERY_CAM, 0);
        // Runs the app for a while so a wrong dot would have had time to show.
        runner.run(1500);
        assertNotEquals(View.VISIBLE, live.findViewById(R.id.face_menu_dot).getVisibility());
        runner.server.faceRegistered(PTZ_CAM, 0);
        waitFor(() -> live.findViewById(R.id.face_menu_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void apDirectCamera() throws Exception {
        // Points the hotspot camera stub at its settings file before anything reads it.
        System.setProperty("ap.camera", "stubs/ap-camera.json");
        String ssid = ApCameraStub.settings().getString("ssid");
        // the phone sees the camera's hotspot and has joined it
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) runner.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = ssid;
        // The hotspot is both in the scan results and the network the phone is connected to.
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(joined);
        HomeActivity home = home(AppRunner.ACCOUNT, AppRunner.PASSWORD);
        TextView status = home.findViewById(R.id.ap_tv_status);
        // The hotspot camera's row on the home page turns online before it is tapped.
        waitFor(() -> home.getString(R.string.online).contentEquals(status.getText()));
        home.findViewById(R.id.lay_ap_device).performClick();
        live = (PlayerVideoActivity) runner.run(3000);
        assertTrue(live.findViewById(R.id.img_full).isEnabled());
        // Opening the page sent command 1013 asking for video, and the battery text comes from the
        // stub camera.
        assertTrue(ApCameraStub.commands().stream().anyMatch(c -> c.optInt("cmd") == 1013 && c.optInt("video") == 1));
        assertEquals("76%", ((TextView) live.findViewById(R.id.vc_battery_text)).getText().toString());
        // the settings rows read the camera and change it over P2P
        live.findViewById(R.id.ys_tb_right_image).performClick();
        DeviceSettingActivity set = (DeviceSettingActivity) runner.run(2000);
        com.ys.module.item.YscocoItemRelativiLayout record = set.findViewById(R.id.ly_auto_record);
        // The auto-record row shows the second entry of the record types for the stub's setting.
        assertEquals(com.prinono.netcam.activity.device.setting.SettingUtils.recordTypeList[1], record.getRightNoIconText());
        set.findViewById(R.id.ly_infrared).performClick();
        // The infrared row opens a picker for a result; the test answers it with index 2, which
        // the stub stores as irmode 2.
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ClientConstants.SELECT_INDEX, 2));
        waitFor(() -> ApCameraStub.settings().optInt("irmode") == 2);
        // ButterKnife takes the next tap once the main looper has run
        AppRunner.idle(100);
        set.findViewById(R.id.ly_sdcard).performClick();
        // The SD page is looked up among the reached activities, not taken from what run()
        // returns.
        runner.run(1500);
        Activity sd = runner.reached.stream().filter(a -> a instanceof SdCardInfoActivity).findFirst().get();
        // Free space comes from the stub camera's card figures.
        assertEquals("21.36GB", ((TextView) sd.findViewById(R.id.tv_free)).getText().toString());
    }

    @Test
    public void helpPageWhenPlaybackFails() throws Exception {
        openLive(BATTERY_CAM);
        // Taking the camera offline on the server disables the SD button on the page.
        runner.server.setNet(BATTERY_CAM, 0);
        waitFor(() -> !live.findViewById(R.id.laySD).isEnabled());
        // back on the page, the sleeping camera never answers
        org.robolectric.android.controller.ActivityController<? extends Activity> page =
                runner.controllers.get(runner.reached.indexOf(live));
        // Stopping and starting the page makes it try to play again.
        page.pause().stop();
        page.start().resume();
        // A longer bound than usual: the error shows only after the page gives up on the sleeping
        // camera.
        AppRunner.waitFor(() -> live.findViewById(R.id.vc_error).getVisibility() == View.VISIBLE, 40_000);
        live.findViewById(R.id.vc_help).performClick();
        Intent help = shadowOf(runner.app).getNextStartedActivity();
        // The help button starts a page given the help URL under "web_url".
        assertEquals(com.telberix.agreement.config.HtmlUrlGetter.getHelpPageUrl(live), help.getStringExtra("web_url"));
        // Puts the camera back online before the test ends.
        runner.server.setNet(BATTERY_CAM, 1);
        AppRunner.idle(300);
    }

    // ---- rules ----

    @Test
    public void rockerDirectionsAndEndStop() throws Exception {
        // The controller is built for this camera with 29; its mappings are checked without
        // opening any page.
        RockerController rocker = new RockerController(PTZ_CAM, 29);
        // Each pair is a rocker direction and the direction the camera gets; example: 1 becomes 7,
        // 0 stays 0.
        int[][] pairs = {{1, 7}, {2, 3}, {4, 1}, {8, 5}, {5, 8}, {6, 2}, {9, 6}, {10, 4}, {3, 3}, {0, 0}};
        for (int[] p : pairs) {
            assertEquals(p[1], rocker.mapRockerDirection(p[0]));
        }
        assertEquals(12, rocker.mapRockerAngle());
        rocker.release();
        // 12 degrees a step: the 15th step left meets the camera's end stop at 170
        openLive(PTZ_CAM);
        live.findViewById(R.id.layPtz).performClick();
        View left = live.findViewById(R.id.layPtzLeft);
        // Each press and release is one step; 14 steps do not reach the end stop.
        for (int i = 0; i < 14; i++) {
            touch(left, MotionEvent.ACTION_DOWN, 1);
            touch(left, MotionEvent.ACTION_UP, 1);
        }
        AppRunner.idle(1000);
        assertNotEquals(live.getString(R.string.LENS_CANNOT_TURN), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The 15th press must bring the LENS_CANNOT_TURN toast.
        touch(left, MotionEvent.ACTION_DOWN, 1);
        waitFor(() -> live.getString(R.string.LENS_CANNOT_TURN).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void presetsAddGoToAndDelete() throws Exception {
        openLive(PTZ_CAM);
        live.findViewById(R.id.layPtz).performClick();
        live.findViewById(R.id.layPtzCollect).performClick();
        RecyclerView list = live.findViewById(R.id.layLocationList);
        // The adapter holds the camera's presets.
        BaseRecylerAdapter<?, ?> presets = (BaseRecylerAdapter<?, ?>) list.getAdapter();
        for (int n = 1; n <= 9; n++) {
            live.findViewById(R.id.layLocationAdd).performClick();
            ((EditText) dialogView(R.id.ys_edit_content)).setText("Spot " + n);
            dialogView(R.id.ys_edit_right).performClick();
            // Example: on the 9th add, n is 9 and the count must stay 8.
            int expected = Math.min(n, 8);
            waitFor(() -> presets.getItemCount() == expected);
        }
        // the camera keeps 8
        waitFor(() -> live.getString(R.string.max_8_ptz_collect_text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The list is laid out so its holders can be found.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // Tapping a preset sends the camera there and shows SCENE_SAVED.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        waitFor(() -> live.getString(R.string.SCENE_SAVED).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_collect).performClick();
        dialogView(R.id.notify_pos).performClick();
        // After deleting the first preset with confirmation, 7 are left and the forwarded list
        // under 1001 lacks it; the closing quote limits the match to the exact name "Spot 1".
        waitFor(() -> presets.getItemCount() == 7 && !forward(PTZ_CAM, 1001).contains("Spot 1\""));
    }

    @Test
    public void gunballAimFollowsDrag() throws Exception {
        openLive("live@example.com", "live1234", GUNBALL_CAM);
        View aim = live.findViewById(R.id.vc_touch);
        waitFor(() -> aim.getVisibility() == View.VISIBLE);
        // The aim area is given a 355x90 size.
        aim.layout(0, 0, 355, 90);
        // Dragging from the centre to the lower right corner (355, 90) shows up in the value
        // forwarded under 1011 as curlevel 3550 and curvert 900.
        touchAt(aim, MotionEvent.ACTION_DOWN, 177, 45);
        touchAt(aim, MotionEvent.ACTION_MOVE, 355, 90);
        touchAt(aim, MotionEvent.ACTION_UP, 355, 90);
        waitFor(() -> forward(GUNBALL_CAM, 1011).contains("\"curlevel\":3550") && forward(GUNBALL_CAM, 1011).contains("\"curvert\":900"));
    }

    @Test
    public void p2pCommandsRepliesAndErrors() throws Exception {
        // Each error constant turns into its number followed by a message.
        assertEquals("-5 无效参数", DRABETO.getDRABETOError(DRABETO.HL_ERROR_INVALID_PARAMETER));
        assertEquals("-118 未知错误", DRABETO.getDRABETOError(DRABETO.HL_ERROR_FAIL));
        // The stub must be set before initDRABETO, and the release first starts the P2P layer
        // fresh.
        System.setProperty("ap.camera", "stubs/ap-camera.json");
        P2PMgt p2p = P2PMgt.getInstance();
        p2p.releaseDRABETO();
        p2p.initDRABETO();
        java.util.concurrent.atomic.AtomicInteger link = new java.util.concurrent.atomic.AtomicInteger();
        // A dynamic proxy stands in for the delegate; only mgtConnectResult is looked at, and its
        // second argument is kept.
        p2p.setDelegate((P2PMgt.P2PMgtDelegate) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{P2PMgt.P2PMgtDelegate.class}, (proxy, m, args) -> {
                    if (m.getName().equals("mgtConnectResult")) link.set((Integer) args[1]);
                    return null;
                }));
        // A LAN search finds the hotspot stub and connects with result 1; the stub reports os 14,
        // its cid and 76% battery.
        p2p.searchLan();
        waitFor(() -> link.get() == 1 && P2PMgt.apDevice.os == 14);
        assertEquals("APCAM-000001-STUB", P2PMgt.apDevice.cid);
        assertEquals(76, p2p.getBatcapacity());
        // settings written one by one come back together in the 1018 reply
        p2p.pirMode(0, 3);
        p2p.ledMode(0);
        p2p.recordMode(2);
        p2p.videoSet(1, 1);
        p2p.setTime("GMT+08:00", 1700000000L, 0, "Asia/Shanghai");
        p2p.formatSDCard();
        java.util.concurrent.atomic.AtomicInteger answers = new java.util.concurrent.atomic.AtomicInteger();
        // This proxy counts every call on the settings delegate.
        p2p.setSetingDelegate((P2PMgt.P2PSettingDelegate) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{P2PMgt.P2PSettingDelegate.class}, (proxy, m, args) -> answers.incrementAndGet()));
        p2p.getSettingInfo();
        p2p.getSDCardStatus();
        // Two requests, two answers; after the format, free space equals total space.
        waitFor(() -> answers.get() == 2);
        assertEquals(p2p.apSetting.sd_total, p2p.apSetting.sd_free);
        assertEquals("Asia/Shanghai", p2p.apSetting.zone_id);
        assertEquals(0, p2p.apSetting.pirenable);
        assertEquals(3, p2p.apSetting.pirlevel);
        assertEquals(0, p2p.apSetting.ledmode);
        assertEquals(2, p2p.apSetting.recordmode);
        assertEquals(1, p2p.apSetting.mirrflip);
        // GMT+08:00 comes back as 8 × 3600 = 28800 seconds.
        assertEquals(8 * 3600, p2p.apSetting.zone);
        assertTrue(p2p.apSetting.time >= 1700000000);
        // a LAN stream goes to a port between 10000 and 20000, paired with 8880
        PlayUtils.getInstance().connectToPeer_Lan(P2PMgt.apDevice.cid, P2PMgt.apDevice.ip, "");
        // Example: "15000:8880" matches, since the pattern takes 10000 to 19999 or exactly 20000
        // before ":8880".
        waitFor(() -> ApCameraStub.commands().stream().anyMatch(c -> c.optInt("cmd") == 1013
                && c.optString("videoport").matches("(1\\d{4}|20000):8880")));
        PlayUtils.getInstance().disconnect_Lan(P2PMgt.apDevice.cid, P2PMgt.apDevice.ip, "");
        // the fisheye circle of pid 52 is 25 smaller
        com.telberix.agreement.msgpack.response.Details lens = new com.telberix.agreement.msgpack.response.Details();
        lens.nx = 960;
        lens.ny = 960;
        lens.nr = 500;
        lens.videoWidth = 1920;
        lens.videoHeight = 1920;
        // For pid 52 the radius comes back as 475, 25 less; for pid 135 it stays 500.
        assertEquals(475, PlayUtils.getInstance().getCameraParam(lens, 52).r, 0);
        assertEquals(500, PlayUtils.getInstance().getCameraParam(lens, 135).r, 0);
        // Releases the P2P layer so later tests start without the stub link.
        p2p.releaseDRABETO();
    }
}
