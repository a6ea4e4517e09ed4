package com.prinono.netcam.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.GuideActivity;
import com.prinono.netcam.activity.SplashActivity;
import com.prinono.netcam.activity.home.adapter.DeviceListAdapter;
import com.prinono.netcam.activity.userInfo.MyAccountActivity;
import com.prinono.netcam.dialog.OfflienHelpDialog;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.Config;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The logged-in jobs on the Devices tab and the session under it: the list and its updates, waking
 * a camera, the battery prompt, the alarm banner, staying logged in, the server's region, being
 * forced out, a shared camera. The server link's singletons keep the first Application, so they
 * run as one story.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    private static final String MAINS = "290000000001";
    private static final String BATTERY = "140000000002";
    private static final String OTHER = "other@example.com";

    private AppRunner runner;
    private int port;
    private HomeActivity home;

    @Before
    public void startServer() throws Exception {
        runner = new AppRunner().start(0);
        port = runner.app.getSharedPreferences("app_settings", 0).getInt("server_port", 0);
    }

    @After
    public void stopServer() {
        runner.stop();
    }

    @Test
    public void jobsOnTheDevicesTab() throws Exception {
        startLoggedIn();
        listCameras();
        onlineAndOfflinePushes();
        alarmBanner();
        wakeSleepingCamera();
        stayLoggedIn();
        serverRegion();
        forcedOut();
        sharedCameraMarked();
    }

    /**
     * A1, B7 and B1: a stored session leads home past the ad and Splash finishes; the battery
     * prompt opens; an account last logged in without a bound phone or e-mail sees the safety
     * banner, which leads to the account.
     */
    private void startLoggedIn() throws Exception {
        runner.logIn();
        PreferenceUtil.setIsSafeLogin(runner.app, false);
        runner.launch(3000);
        assertTrue(runner.reached.get(0) instanceof SplashActivity);
        assertTrue(runner.reached.get(0).isFinishing());
        home = (HomeActivity) runner.last();
        assertTrue(runner.started.stream().anyMatch(
                i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())));
        // the first list of a run is no added camera
        assertFalse(shadowOf(runner.app).getBroadcastIntents().stream().anyMatch(i -> "add_device".equals(i.getAction())));
        View banner = home.findViewById(R.id.notify_text);
        assertTrue(banner.isShown());
        banner.performClick();
        runner.run(300);
        assertTrue(runner.last() instanceof MyAccountActivity);
    }

    /** B1: each camera with its name and status; the battery once read; pull-to-refresh reloads. */
    private void listCameras() throws Exception {
        assertEquals(runner.server.state().boundCids(AppRunner.ACCOUNT).size(), adapter().getItemCount());
        View mains = row(MAINS);
        assertEquals("Living room", ((TextView) mains.findViewById(R.id.item_video_name)).getText().toString());
        assertTrue(mains.findViewById(R.id.imgPlay).isShown());
        assertFalse(mains.findViewById(R.id.view_shared).isShown());
        assertFalse(mains.findViewById(R.id.ll_battery).isShown());

        // the live view reads the battery; the list shows what came
        DeviceFragment.get20224DP(BATTERY, 1027);
        until(() -> row(BATTERY).findViewById(R.id.ll_battery).isShown());
        assertEquals("80%", ((TextView) row(BATTERY).findViewById(R.id.tv_battery)).getText().toString());

        // shared with another account as the share screen does: that account's list marks it
        MessageMapper.DevAccountShare share = new MessageMapper.DevAccountShare();
        share.account = OTHER;
        share.isShare = true;
        DPManager.get().setSingleDP(MAINS, 603, MsgPackUtils.pack(share));

        Object before = adapter().getList().get(0);
        fragment().onRefresh();
        until(() -> adapter().getList().get(0) != before);
    }

    /** B1: 1065 marks a camera offline (a tap then only helps), 1064 online again. */
    private void onlineAndOfflinePushes() throws Exception {
        runner.server.setNet(MAINS, 0);
        until(() -> row(MAINS).findViewById(R.id.layOff).isShown());
        row(MAINS).findViewById(R.id.view_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OfflienHelpDialog);
        ShadowDialog.getLatestDialog().dismiss();
        runner.server.setNet(MAINS, 1);
        until(() -> row(MAINS).findViewById(R.id.imgPlay).isShown());
        assertFalse(row(MAINS).findViewById(R.id.layOff).isShown());
    }

    /** B8: an alarm push shows a banner naming the camera for two seconds. */
    private void alarmBanner() throws Exception {
        TextView banner = home.findViewById(R.id.notify_text);
        String alarm = "\"Living room\"" + home.getString(R.string.MESSAGE_HUMAN_DETECTION);
        runner.server.alarm(MAINS, 1);
        until(() -> banner.isShown() && alarm.equals(banner.getText().toString()));
        runner.run(2200);
        assertFalse(banner.isShown());
    }

    /** B2: a camera switched off remotely shows closed; a tap asks to power it on: DP 1024, then 1039. */
    private void wakeSleepingCamera() throws Exception {
        // the camera reports itself powered off
        DPManager.get().setSingleDP(BATTERY, 540, MsgPackUtils.pack("{\"status\":0,\"poweroff\":1}"));
        fragment().onRefresh();
        until(() -> row(BATTERY).findViewById(R.id.layClose).isShown());
        row(BATTERY).findViewById(R.id.view_item).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.setting_power_on_now_tips), text(ask, R.id.notify_msg));
        ask.findViewById(R.id.notify_pos).performClick();
        until(() -> home.getString(R.string.power_on_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(runner.server.state().forwardValue(BATTERY, 1038).contains("\"WorkMode\":0"));
        assertFalse(row(BATTERY).findViewById(R.id.layClose).isShown());
        // the camera's power state, read again, says it stays on
        runner.run(9000);
        assertFalse(row(BATTERY).findViewById(R.id.layClose).isShown());
    }

    /** A4: after the server drops, when the network returns and on coming to the foreground the app logs in again. */
    private void stayLoggedIn() throws Exception {
        AppConnector link = AppConnector.getInstance();
        TextView banner = home.findViewById(R.id.notify_text);
        runner.server.stop();
        until(() -> banner.isShown() && banner.getText().toString().contains(home.getString(R.string.connecting)));
        dropServer();
        until(() -> link.isLogin() && !banner.isShown());

        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        dropServer();
        runner.run(2500);
        assertFalse(link.isServerConnected());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(link::isLogin);

        for (ActivityController<? extends Activity> c : runner.controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop();
            }
        }
        dropServer();
        until(link::isServerConnected);
        runner.run(2000);
        assertFalse(link.isLogin());
        runner.controllers.get(runner.reached.indexOf(home)).start().resume();
        until(() -> link.isLogin() && !banner.isShown());
    }

    /** A7: the account's area set on the server moves the link to that area's server. */
    private void serverRegion() throws Exception {
        AppConnector.getInstance().setAreaSetting("CN");
        until(() -> "CN".equals(PreferenceUtil.getAreaCode()));
        assertEquals("CN", runner.server.state().accountField(AppRunner.ACCOUNT, "countryCode"));
        String session = AppConnector.getInstance().getSession();
        until(() -> !runner.server.state().isLive(session));
        until(() -> Config.ADDR.equals(AppConnector.getInstance().getServerAddress()) && AppConnector.getInstance().isLogin());
    }

    /** A8: the server ends the session (1009), or refuses the login (ret 22): a dialog, then the guide. */
    private void forcedOut() throws Exception {
        runner.server.logoutAccount(AppRunner.ACCOUNT, 1007);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && home.getString(R.string.PWD_CHANGED).equals(text(ShadowDialog.getLatestDialog(), R.id.notify_msg)));
        assertTrue(PreferenceUtil.getIsLogout(runner.app));
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        until(() -> runner.last() instanceof GuideActivity);

        runner.logIn();
        runner.launch(3000);
        home = (HomeActivity) runner.last();
        runner.server.refuseLogin(AppRunner.ACCOUNT, 22, "account frozen");
        dropServer();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "account frozen".equals(text(ShadowDialog.getLatestDialog(), R.id.notify_msg)));
        assertTrue(PreferenceUtil.getIsLogout(runner.app));
        assertFalse(AppConnector.getInstance().isLogin());
    }

    /** B1: the other account's list holds the camera shared with it, marked as shared. */
    private void sharedCameraMarked() throws Exception {
        PreferenceUtil.setLoginAccount(runner.app, OTHER);
        PreferenceUtil.setPSW(runner.app, Utils.getMD5("other1234".getBytes()));
        PreferenceUtil.setIsLogout(runner.app, false);
        AppConnector.getInstance().loginToServer();
        until(AppConnector.getInstance()::isLogin);
        runner.launch(3000);
        home = (HomeActivity) runner.last();
        until(() -> adapter().getItemCount() == 2);
        assertTrue(row(MAINS).findViewById(R.id.view_shared).isShown());
        assertFalse(row("290000000005").findViewById(R.id.view_shared).isShown());
    }

    // ---- helpers ----

    /** The server drops every connection and is back a moment later on the same port. */
    private void dropServer() throws Exception {
        runner.server.stop();
        until(() -> !AppConnector.getInstance().isServerConnected());
        for (int i = 0; ; i++) {
            try {
                runner.server.start(port);
                return;
            } catch (java.net.BindException e) {
                // a closed connection may hold the port for a moment
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private DeviceFragment fragment() {
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                return (DeviceFragment) f;
            }
        }
        throw new AssertionError("no device list");
    }

    private DeviceListAdapter adapter() {
        return (DeviceListAdapter) ((RecyclerView) home.findViewById(R.id.video_list)).getAdapter();
    }

    /** The laid-out card of the camera. */
    private View row(String cid) {
        RecyclerView list = home.findViewById(R.id.video_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (adapter().getList().get(i).cid.equals(cid)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row for " + cid);
    }

    private void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; at " + runner.last());
            }
            runner.run(100);
            for (ActivityController<? extends Activity> c : runner.controllers) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
    }

    private static String text(Dialog d, int id) {
        TextView view = d.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
