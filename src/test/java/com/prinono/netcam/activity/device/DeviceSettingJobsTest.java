package com.prinono.netcam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.P2PMgt;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.SingleSelectActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.safe.SafeProtectActivity;
import com.prinono.netcam.activity.device.setting.BatteryActivity;
import com.prinono.netcam.activity.device.setting.DectionAreaActivity;
import com.prinono.netcam.activity.device.setting.DectionAreaDrawActivity;
import com.prinono.netcam.activity.device.setting.DeviceStateActivity;
import com.prinono.netcam.activity.device.setting.EditDeviceAliasActivity;
import com.prinono.netcam.activity.device.setting.GunballSettingActivity;
import com.prinono.netcam.activity.device.setting.Lu433SettingActivity;
import com.prinono.netcam.activity.device.setting.LuLiteosPIRSettingActivity;
import com.prinono.netcam.activity.device.setting.SdCardInfoActivity;
import com.prinono.netcam.activity.device.setting.SelectRecordTypeActivity;
import com.prinono.netcam.activity.device.setting.SettingUtils;
import com.prinono.netcam.activity.device.setting.TimeZoneActivity;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.entity.TimeZoneBean;
import com.prinono.netcam.util.TimeZoneUtils;
import com.prinono.netcam.view.DragScaleView;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.Utils;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.item.YscocoItemRelativiLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudStorageStub;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Device settings jobs (F1-F22): from the Devices tab card or the live view's gear to each row of
 * DeviceSettingActivity and its sub-screens, against the cloud-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingJobsTest {
    private static final String PTZ = "290000000001";
    private static final String BATTERY = "140000000002";
    private static final String LTE = "180000000006";
    private static final String RF433 = "150000000009";
    private static final String GUNBALL = "520000000010";
    private AppRunner runner;

    @Before
    public void startServer() throws Exception {
        runner = new AppRunner().start(0);
    }

    @After
    public void stopServer() throws Exception {
        // lets ButterKnife take clicks again (its re-enabling is posted to the main looper)
        AppRunner.idle(0);
        // the screens leave the link's singletons; not stopped, as the process-wide foreground
        // counter keeps the first test's Application
        for (int i = runner.controllers.size() - 1; i >= 0; i--) {
            try {
                runner.controllers.get(i).destroy();
            } catch (RuntimeException e) {
                System.out.println("closing " + runner.reached.get(i) + ": " + e);
            }
        }
        runner.stop();
    }

    // ---- the jobs ----

    /** F1 and an empty name: the card's settings rename the camera on the server. */
    @Test
    public void renamesCameraFromTheDevicesTab() throws Exception {
        runner.logIn();
        DeviceSettingActivity set = fromCard(PTZ, R.id.rl_setting);
        assertEquals(View.GONE, set.findViewById(R.id.lay1).getVisibility());
        EditDeviceAliasActivity edit = open(set, R.id.ly_alias);
        EditText name = edit.findViewById(R.id.et_content);
        name.setText("   ");
        edit.findViewById(R.id.btn_confirm).performClick();
        AppRunner.idle(100);
        assertFalse(edit.isFinishing());
        name.setText("Porch");
        edit.findViewById(R.id.btn_confirm).performClick();
        returnResult(edit, set);
        AppRunner.waitFor(() -> "Porch".equals(rightText(set, R.id.ly_alias)), 5000);
        assertEquals("Porch", runner.server.state().deviceAlias(PTZ));
        // the live view takes the new name from the page's result
        assertEquals("Porch", shadowOf(set).getResultIntent().getStringExtra("alias"));
    }

    /** F2: model, versions, free SD space and a 4G camera's ICCID come from the camera. */
    @Test
    public void showsDeviceInformation() throws Exception {
        DeviceStateActivity info = open(settings(PTZ), R.id.ly_devinfo);
        AppRunner.waitFor(() -> "PT-29".equals(rightText(info, R.id.item_info_model)), 5000);
        assertEquals("Linux 4.9", rightText(info, R.id.item_info_sys_version));
        AppRunner.waitFor(() -> "63% free".equals(rightText(info, R.id.item_info_sdcard)), 5000);
        // a 4G camera's MAC row tells its SIM card's ICCID instead
        DeviceStateActivity lte = open(settingsAfterLogin(LTE), R.id.ly_devinfo);
        AppRunner.waitFor(() -> "LTE-18".equals(rightText(lte, R.id.item_info_model)), 5000);
        assertEquals("8986041234567800001", rightText(lte, R.id.item_info_mac));
    }

    /** F3: the volume bar of a camera with volume levels writes the camera's volume. */
    @Test
    public void setsSpeakerVolume() throws Exception {
        runner.logIn("lab@example.com", "lab12345");
        DeviceStateActivity info = open(settingsAfterLogin(GUNBALL), R.id.ly_devinfo);
        SeekBar bar = info.findViewById(R.id.pb_volumw);
        AppRunner.waitFor(() -> bar.getProgress() == 60, 5000);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitForward(GUNBALL, 1016, "volume", 30);
    }

    /** F4: recording mode 0 is stored as DP 303 and shown by name, also when read back. */
    @Test
    public void changesRecordingMode() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        assertEquals("Record all the time", rightText(set, R.id.ly_auto_record));
        SelectRecordTypeActivity type = open(set, R.id.ly_auto_record);
        type.findViewById(R.id.layout1).performClick();
        returnResult(type, set);
        AppRunner.waitFor(() -> runner.server.state().latestDp(PTZ, 303)[0] == 0, 5000);
        assertEquals("Record on alarm", rightText(set, R.id.ly_auto_record));
        set.onBackPressed();
        DeviceSettingActivity again = gear((PlayerVideoActivity) runner.reached.get(2));
        assertEquals("Record on alarm", rightText(again, R.id.ly_auto_record));
    }

    /** F5: flipping the picture sets direction 1 in the camera's config. */
    @Test
    public void flipsImage() throws Exception {
        DeviceSettingActivity set = settings(BATTERY);
        pick(open(set, R.id.ly_direction), 1, set);
        AppRunner.waitFor(() -> config(BATTERY).get("direction").getAsInt() == 1, 5000);
        assertEquals("Rotated 180°", rightText(set, R.id.ly_direction));
    }

    /** F6: PTZ speed gear 2 is DP 549. */
    @Test
    public void setsPtzSpeed() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        pick(open(set, R.id.shaking_speed), 2, set);
        AppRunner.waitFor(() -> "Slow".equals(rightText(set, R.id.shaking_speed)), 5000);
        assertEquals(2, MsgPackUtils.unpackInt(runner.server.state().latestDp(PTZ, 549)));
    }

    /** F7: after the warning, a zone picked from the list becomes the camera's time zone. */
    @Test
    public void setsTimeZone() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        set.findViewById(R.id.ly_timezone).performClick();
        TimeZoneActivity zones = open(set, () -> dialogButton(R.id.notify_pos));
        RecyclerView list = zones.findViewById(R.id.timezone_lsit);
        List<?> beans = ((BaseRecylerAdapter<?, ?>) list.getAdapter()).getList();
        int tokyo = 0;
        while (!beans.get(tokyo).toString().contains("Asia/Tokyo")) tokyo++;
        list.scrollToPosition(tokyo);
        layout(list);
        list.findViewHolderForAdapterPosition(tokyo).itemView.performClick();
        zones.onBackPressed();
        returnResult(zones, set);
        AppRunner.waitFor(() -> "Asia/Tokyo".equals(config(PTZ).get("timezonestr").getAsString()), 5000);
    }

    /**
     * F8: on a white-light camera without the auto mode, the last entry is mode 3 (off). The
     * camera reports auto (2), which its list lacks: the row keeps its first mode.
     */
    @Test
    public void setsNightVision() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        assertEquals("Night vision", rightText(set, R.id.ly_infrared));
        pick(open(set, R.id.ly_infrared), 2, set);
        AppRunner.waitFor(() -> "Off".equals(rightText(set, R.id.ly_infrared)), 5000);
        assertEquals(3, MsgPackUtils.unpackInt(runner.server.state().latestDp(PTZ, 575)));
    }

    /** F9: the LED switch shows and writes the camera's LED mode. */
    @Test
    public void switchesLed() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        View led = set.findViewById(R.id.iv_led);
        AppRunner.waitFor(led::isSelected, 5000);
        led.performClick();
        waitForward(PTZ, 1036, "LedMode", 0);
    }

    /** F10: the power switch writes work mode 1 and the device list learns it. */
    @Test
    public void switchesRemotePower() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        set.findViewById(R.id.iv_power).performClick();
        waitForward(PTZ, 1038, "WorkMode", 1);
        assertEquals(1, (int) DeviceFragment.powerStateMap.get(PTZ));
    }

    /** F11: PIR switch and sensitivity of a battery camera. */
    @Test
    public void setsPir() throws Exception {
        LuLiteosPIRSettingActivity pir = open(settings(BATTERY), R.id.ly_liteos_pir_setting);
        AppRunner.waitFor(() -> "High".equals(rightText(pir, R.id.ly_pir_sensor)), 5000);
        assertTrue(pir.findViewById(R.id.iv_pir_enable).isSelected());
        pick(open(pir, R.id.ly_pir_sensor), 0, pir);
        waitForward(BATTERY, 1029, "Sensor", 1);
        assertEquals(1, forward(BATTERY, 1029).get("PirEnable").getAsInt());
    }

    /** F12: the 433 MHz switch of a camera with those sensors. */
    @Test
    public void switchesRf433() throws Exception {
        runner.logIn("lab@example.com", "lab12345");
        Lu433SettingActivity rf = open(settingsAfterLogin(RF433), R.id.ly_433_setting);
        View sw = rf.findViewById(R.id.iv_rf433_enable);
        AppRunner.waitFor(sw::isSelected, 5000);
        sw.performClick();
        waitForward(RF433, 1031, "Rf433Enable", 0);
    }

    /** F13: gun-and-ball linkage and tracking switches. */
    @Test
    public void setsGunballLinkage() throws Exception {
        runner.logIn("lab@example.com", "lab12345");
        GunballSettingActivity gb = open(settingsAfterLogin(GUNBALL), R.id.ly_gunball_setting);
        AppRunner.waitFor(() -> gb.findViewById(R.id.iv_gunball_linkage).isSelected(), 5000);
        gb.findViewById(R.id.iv_gunball_track).performClick();
        waitForward(GUNBALL, 1009, "domeenable", 1);
        assertEquals(1, forward(GUNBALL, 1009).get("boltenable").getAsInt());
    }

    /** F14: the drawn area is saved with detection left on; the switch turns it off. */
    @Test
    public void drawsMotionArea() throws Exception {
        DectionAreaActivity area = open(settings(PTZ), R.id.ly_detection);
        AppRunner.waitFor(() -> area.findViewById(R.id.iv_sw).isSelected(), 5000);
        DectionAreaDrawActivity draw = open(area, R.id.layArea);
        ((DragScaleView) draw.findViewById(R.id.dragView)).setLocation(5, 10, 50, 40);
        draw.findViewById(R.id.tv_save).performClick();
        waitForward(PTZ, 1042, "w", 50);
        JsonObject held = forward(PTZ, 1042);
        assertEquals(1, held.get("enable").getAsInt());
        assertEquals(10, held.get("y").getAsInt());
        AppRunner.idle(100);
        area.findViewById(R.id.iv_sw).performClick();
        waitForward(PTZ, 1042, "enable", 0);
    }

    /** F15: battery details of a battery camera; the conring build's battery dialog too. */
    @Test
    public void showsBatteryDetails() throws Exception {
        Utils.g_current_oem = Utils.g_oem_conring;
        try {
            DeviceSettingActivity set = settings(BATTERY);
            set.findViewById(R.id.ly_battery).performClick();
            TextView volts = ShadowDialog.getLatestDialog().findViewById(R.id.tv_battery_voltage);
            AppRunner.waitFor(() -> "12.5V".equals(volts.getText().toString()), 8000);
            ShadowDialog.getLatestDialog().dismiss();
            BatteryActivity battery = open(set, R.id.ly_battery_info);
            TextView level = battery.findViewById(R.id.tv2);
            AppRunner.waitFor(() -> "80%".equals(level.getText().toString()), 5000);
        } finally {
            Utils.g_current_oem = 0;
        }
    }

    /** F16: SD usage, then a format: the card is empty afterwards and no failure follows. */
    @Test
    public void formatsSdCard() throws Exception {
        SdCardInfoActivity sd = open(settings(PTZ), R.id.ly_sdcard);
        TextView free = sd.findViewById(R.id.tv_remaining_space);
        AppRunner.waitFor(() -> "63%".equals(free.getText().toString()), 5000);
        assertEquals("10.72GB", ((TextView) sd.findViewById(R.id.tv_used)).getText().toString());
        sd.findViewById(R.id.lLayout_format_sd).performClick();
        dialogButton(R.id.notify_neg);
        AppRunner.waitFor(() -> "100%".equals(free.getText().toString()), 10000);
        assertEquals("29.72GB", ((TextView) sd.findViewById(R.id.tv_free)).getText().toString());
        assertEquals("Formatted", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals("Formatted", ShadowToast.getTextOfLatestToast());
    }

    /** F17: reboot is DP 559 and confirmed by a toast. */
    @Test
    public void rebootsCamera() throws Exception {
        DeviceSettingActivity set = settings(PTZ);
        set.findViewById(R.id.reboot_device).performClick();
        dialogButton(R.id.notify_pos);
        AppRunner.waitFor(() -> "The device is restarting".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotNull(runner.server.state().latestDp(PTZ, 559));
    }

    /** F18: deleting an owned online camera tells it (DP 577), unbinds it and closes the page. */
    @Test
    public void deletesCamera() throws Exception {
        runner.logIn();
        DeviceSettingActivity set = fromCard(PTZ, R.id.rl_setting);
        set.findViewById(R.id.delete_device).performClick();
        dialogButton(R.id.notify_pos);
        AppRunner.waitFor(set::isFinishing, 5000);
        assertFalse(runner.server.state().boundCids(AppRunner.ACCOUNT).contains(PTZ));
        assertNotNull(runner.server.state().latestDp(PTZ, 577));
        RecyclerView list = runner.reached.get(1).findViewById(R.id.video_list);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == runner.server.state().boundCids(AppRunner.ACCOUNT).size(), 5000);
    }

    /** A camera unbound on another phone while its settings are open: the notice, then Home. */
    @Test
    public void removedElsewhereClosesSettings() throws Exception {
        runner.logIn();
        DeviceSettingActivity set = fromCard(PTZ, R.id.rl_setting);
        runner.server.unbindElsewhere(PTZ);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(set.getString(R.string.DELETE_DEVICE),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notify_msg)).getText().toString());
        dialogButton(R.id.notify_pos);
        assertTrue(set.isFinishing());
    }

    /** F20: alarm protection off (camera config) and a sensitivity (DP) from the security page. */
    @Test
    public void changesSecuritySettings() throws Exception {
        SafeProtectActivity safe = open(settings(PTZ), R.id.ly_safe);
        safe.findViewById(R.id.sp_alarm_switch).performClick();
        AppRunner.waitFor(() -> config(PTZ).get("warn_enable").getAsInt() == 0, 5000);
        safe.findViewById(R.id.sp_alarm_switch).performClick();
        AppRunner.waitFor(() -> config(PTZ).get("warn_enable").getAsInt() == 1, 5000);
        pick(open(safe, R.id.sp_sensitivity), 2, safe);
        AppRunner.waitFor(() -> runner.server.state().latestDp(PTZ, 581) != null, 5000);
        assertEquals(2, MsgPackUtils.unpackInt(runner.server.state().latestDp(PTZ, 581)));
    }

    /** F19: the cloud-storage row shows the service state and opens its page. */
    @Test
    public void opensCloudStorageRow() throws Exception {
        CloudStorageStub storage = new CloudStorageStub(runner.server.state());
        // other test JVMs may hold port 80 for a while
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(500)) {
            try {
                storage.start(80);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        try {
            DeviceSettingActivity set = settings(PTZ);
            AppRunner.waitFor(() -> "Not purchased".equals(rightText(set, R.id.ly_cloud)), 10000);
            WebViewActivity page = open(set, R.id.ly_cloud);
            assertTrue(page.getIntent().getStringExtra("web_url").contains(PTZ));
        } finally {
            storage.stop();
        }
    }

    /** F21 and F22 on a 4G camera: its wired row says not connected; the Wi-Fi row waits. */
    @Test
    public void wiredAndWifiRows() throws Exception {
        DeviceSettingActivity set = settings(LTE);
        // the page's loading state stays its own: the shared record keeps "no card"
        assertEquals(0, JFGDevices.getInstance().getDeviceInfoByCid(LTE).sdcard);
        assertEquals(View.VISIBLE, set.findViewById(R.id.ly_wired).getVisibility());
        assertEquals(set.getString(R.string.DOOR_NOT_CONNECT), rightText(set, R.id.ly_wired));
        set.findViewById(R.id.ly_wifi).performClick();
        assertTrue(set.mProgressDialog.isShow());
    }

    // ---- the rules they rest on ----

    /** Night-vision modes by model: white light adds mode 1; hidden auto leaves its mode out. */
    @Test
    public void infraredTableFollowsTheModel() throws Exception {
        DeviceSettingActivity host = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent().putExtra("CIDINFO", "unknown")).setup().get();
        MsgCidData cam = new MsgCidData();
        cam.os = 29;
        cam.share_account = "";
        SettingUtils.init(host, cam);
        assertEquals("White light", SettingUtils.getInfraredBeanByType(1).getName());
        assertEquals("Off", SettingUtils.getInfraredBeanByType(3).getName());
        assertNull(SettingUtils.getInfraredBeanByType(2));
        // shared with this account: no white light, and this model still hides auto
        cam.share_account = "owner@example.com";
        SettingUtils.init(host, cam);
        assertEquals("Off", SettingUtils.getInfraredBeanByType(2).getName());
        assertNull(SettingUtils.getInfraredBeanByType(1));
        cam.os = 14;
        cam.share_account = "";
        SettingUtils.init(host, cam);
        assertEquals("Auto", SettingUtils.getInfraredBeanByType(1).getName());
        assertEquals("Off", SettingUtils.getInfraredBeanByType(2).getName());
        assertNull(SettingUtils.getInfraredBeanByType(3));
    }

    /** The time-zone list: real zones, ordered by offset, named by the list; unknown ids stay. */
    @Test
    public void timeZoneListIsOrderedAndNamed() {
        List<TimeZoneBean> zones = new ArrayList<>(TimeZoneUtils.getTimeZoneBeans(runner.app));
        Collections.sort(zones);
        assertTrue(zones.size() > 20);
        int last = Integer.MIN_VALUE;
        for (TimeZoneBean z : zones) {
            int offset = TimeZone.getTimeZone(z.getTimezoneid()).getRawOffset();
            assertEquals(z.getTimezoneid(), TimeZone.getTimeZone(z.getTimezoneid()).getID());
            assertTrue(z.getTimezoneid(), offset >= last);
            last = offset;
        }
        assertEquals("GMT+09:00", TimeZoneUtils.getLocalTimeZoneByid(runner.app, "Asia/Tokyo").getTimezone());
        assertFalse(TimeZoneUtils.getLocalTimeZoneName(runner.app, "Asia/Tokyo").equals("Asia/Tokyo"));
        assertEquals("Mars/Olympus", TimeZoneUtils.getLocalTimeZoneName(runner.app, "Mars/Olympus"));
    }

    /** SD sizes (KB from the camera) show in GB and percent; an unknown size shows zeros. */
    @Test
    public void sdSizesShowInGbAndPercent() {
        P2PMgt.getInstance().apSetting.sd_total = 31166976;
        P2PMgt.getInstance().apSetting.sd_free = 19922944;
        SdCardInfoActivity sd = Robolectric.buildActivity(SdCardInfoActivity.class,
                new Intent().putExtra("isAPLive", true)).setup().get();
        assertEquals("10.72GB", ((TextView) sd.findViewById(R.id.tv_used)).getText().toString());
        assertEquals("19.00GB", ((TextView) sd.findViewById(R.id.tv_free)).getText().toString());
        assertEquals("63%", ((TextView) sd.findViewById(R.id.tv_remaining_space)).getText().toString());
        P2PMgt.getInstance().apSetting.sd_total = 0;
        sd = Robolectric.buildActivity(SdCardInfoActivity.class, new Intent().putExtra("isAPLive", true)).setup().get();
        assertEquals("0GB", ((TextView) sd.findViewById(R.id.tv_used)).getText().toString());
        assertEquals("0%", ((TextView) sd.findViewById(R.id.tv_remaining_space)).getText().toString());
    }

    /** The battery page opens before the camera ever reported its battery (nothing cached). */
    @Test
    public void batteryPageOpensBeforeAnyReading() {
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class,
                new Intent().putExtra("cid", "990000000099").putExtra("os", 15)).setup().get();
        assertEquals("", ((TextView) battery.findViewById(R.id.tv2)).getText().toString());
    }

    // ---- helpers ----

    /** Logs the demo account in and opens the camera's settings from the live view's gear. */
    private DeviceSettingActivity settings(String cid) throws Exception {
        runner.logIn();
        return settingsAfterLogin(cid);
    }

    private DeviceSettingActivity settingsAfterLogin(String cid) throws Exception {
        return gear(fromCard(cid, R.id.view_item));
    }

    /** The live view's title-bar gear. */
    private DeviceSettingActivity gear(PlayerVideoActivity live) throws Exception {
        return open(live, () -> live.findViewById(R.id.tb_title).findViewById(R.id.ys_tb_right_image).performClick());
    }

    /** Home, then a tap on the view of the camera's card; returns the screen it opens. */
    private <T extends Activity> T fromCard(String cid, int viewId) throws Exception {
        HomeActivity home = (HomeActivity) runner.launch(3000);
        RecyclerView list = home.findViewById(R.id.video_list);
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000);
        List<MsgCidData> devs = ((BaseRecylerAdapter<MsgCidData, ?>) list.getAdapter()).getList();
        int pos = 0;
        while (!devs.get(pos).cid.equals(cid)) pos++;
        layout(list);
        View card = list.findViewHolderForAdapterPosition(pos).itemView;
        return open(home, () -> card.findViewById(viewId).performClick());
    }

    private <T extends Activity> T open(Activity on, int viewId) throws Exception {
        return open(on, () -> on.findViewById(viewId).performClick());
    }

    /** Runs the action and follows the activity it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity on, Runnable action) throws Exception {
        int before = runner.reached.size();
        action.run();
        for (int i = 0; i < 100 && runner.reached.size() == before; i++) {
            runner.run(100);
        }
        assertTrue("nothing opened from " + on, runner.reached.size() > before);
        runner.run(1500);
        return (T) runner.reached.get(before);
    }

    /** Picks a row of a SingleSelectActivity and goes back to the screen that asked. */
    private void pick(SingleSelectActivity select, int position, Activity caller) throws Exception {
        RecyclerView list = select.findViewById(R.id.rv_list);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item).performClick();
        select.onBackPressed();
        returnResult(select, caller);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity child, Activity parent) throws Exception {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRunner.idle(300);
    }

    private static void dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
    }

    private static String rightText(Activity a, int rowId) {
        return ((YscocoItemRelativiLayout) a.findViewById(rowId)).getRightNoIconText();
    }

    private JsonObject config(String cid) {
        return JsonParser.parseString(runner.server.state().deviceConfig(cid)).getAsJsonObject();
    }

    private JsonObject forward(String cid, int dp) {
        String held = runner.server.state().forwardValue(cid, dp);
        return held == null ? new JsonObject() : JsonParser.parseString(held).getAsJsonObject();
    }

    private void waitForward(String cid, int dp, String key, int value) throws InterruptedException {
        AppRunner.waitFor(() -> forward(cid, dp).has(key) && forward(cid, dp).get(key).getAsInt() == value, 5000);
    }
}
