package com.prinono.netcam.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.huawei.hms.push.HmsMessaging;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.DoorBellCalledActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.engine.MyService;
import com.tencent.bugly.crashreport.CrashReport;
import com.telberix.agreement.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Jobs H1, H2 and H4: push token, pushes and badges. The link's singletons keep the first test's
 * Application, so the linked jobs run as one story in the first test (names sort it first).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushJobsTest {
    private AppRunner runner;
    private ShadowNotificationManager notifications;

    @Before
    public void start() throws Exception {
        runner = new AppRunner().start(0);
        notifications = shadowOf((NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void a_jobsOfARunningApp() throws Exception {
        // H1: Firebase hands a token over before login; the login registers it
        fcm(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-1"));
        AppRunner.waitFor(() -> "fcm-token-1".equals(PreferenceUtil.getGoogleFcmToken(runner.app)), 5_000);
        assertEquals("", runner.server.state().accountField(AppRunner.ACCOUNT, "pushToken"));
        runner.logIn();
        AppRunner.waitFor(() -> "fcm-token-1".equals(runner.server.state().accountField(AppRunner.ACCOUNT, "pushToken")), 5_000);

        // H2 and I2: Home starts Getui and Huawei push, and Bugly crash reporting
        HomeActivity home = (HomeActivity) runner.launch(3_000);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(HmsMessaging.getInstance(home).isAutoInitEnabled());
        AppRunner.waitFor(() -> runner.app.getSharedPreferences("push_token", 0).contains("hms_token"), 5_000);
        assertTrue(runner.app.getSharedPreferences("getui_push", 0).contains("client_id"));

        // H1: an alarm push posts notification 1 naming the camera
        fcm(push("alarm", "290000000001").putExtra("objects", "1"));
        AppRunner.waitFor(() -> notifications.getNotification(1) != null, 5_000);
        assertEquals("\"Living room\" detected a person",
                notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        // H1: a doorbell push opens the call screen for that camera through Home
        fcm(push("doorbell", "140000000002"));
        AppRunner.waitFor(() -> notifications.getNotification(2) != null, 5_000);
        Intent call = nextStarted(DoorBellCalledActivity.class);
        assertEquals("140000000002", call.getStringExtra("cid"));

        // H4: coming back to a screen clears notifications 1 and 2 and the counts
        ActivityController<? extends Activity> controller = runner.controllers.get(runner.reached.indexOf(home));
        controller.pause().resume();
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(2));
        assertEquals(0, MyService.getNum() + MyService.getFaceTimeNum());

        // H1: a forced logout ends the session and tells the user why
        fcm(push("logout", null).putExtra("trigger_id", "1010"));
        AppRunner.waitFor(() -> !runner.server.state().hasSession(AppRunner.ACCOUNT), 5_000);
        assertTrue(PreferenceUtil.getIsLogout(runner.app));
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5_000);
        assertEquals(home.getString(R.string.PWD_CHANGED),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notify_msg)).getText().toString());
    }

    /** H1 rules: a removed camera is told in notification 3; an unknown type posts nothing. */
    @Test
    public void b_removedCameraAndUnknownPushes() throws Exception {
        fcm(push("unbind", "290000000005"));
        AppRunner.waitFor(() -> notifications.getNotification(3) != null, 5_000);
        assertEquals("290000000005: " + runner.app.getString(R.string.MSG_UNBIND),
                notifications.getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        fcm(push("sale", "290000000005"));
        AppRunner.idle(500);
        assertEquals(1, notifications.size());
    }

    private static Intent push(String type, String cid) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", type)
                .putExtra("time", String.valueOf(System.currentTimeMillis() / 1000));
        return cid == null ? intent : intent.putExtra("cid", cid);
    }

    /** Delivers an intent to the app's Firebase service as the Firebase SDK does. */
    private static void fcm(Intent intent) {
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private Intent nextStarted(Class<? extends Activity> cls) throws Exception {
        Intent[] found = new Intent[1];
        AppRunner.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(runner.app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 5_000);
        return found[0];
    }
}
