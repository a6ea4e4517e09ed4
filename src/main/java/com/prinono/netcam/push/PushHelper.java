/*
 * Turns the data map of a push into notifications, counters and screen updates. Firebase messages
 * come in through the RemoteMessage overload, and Huawei messages through the map overload; both
 * dispatch on "type". An alarm or doorbell call raises its counter in MyService, reposts its
 * notification with the new count, and sets the launcher badge to the sum of both counters. Alarms
 * and unbinds send a local broadcast so the device list reloads, while doorbell calls and logouts
 * post to the main thread to reach HomeActivity.homeAct when it is open.
 */
package com.prinono.netcam.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.engine.MyService;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.HandlerThreadUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.util.Map;

/**
 * Turns a push into what the user sees. The data of a push (all values strings):
 * <pre>
 *   type "alarm"     cid, time (Unix seconds), objects (detected kinds, comma separated, 1 = person)
 *   type "doorbell"  cid, time (Unix seconds)
 *   type "unbind"    cid: the camera was removed from the account
 *   type "logout"    trigger_id: the server ended the session (1007 / 1010: password changed)
 * </pre>
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    /** Alarm and doorbell notifications; BaseSessionActivity clears both when a screen opens. */
    static final int NOTIFY_ID_ALARM = 1;
    /**
     * Each kind has one fixed id, so a new notification replaces the previous one of that kind. Id
     * 3 is shared by unbind and logout notices.
     */
    static final int NOTIFY_ID_DOORBELL = 2;
    static final int NOTIFY_ID_ACCOUNT = 3;

    private static final String CHANNEL_ID = "camera_push";
    /** Local broadcast on which the device list reloads. */
    private static final String ACTION_NEW_RECORD = "com.cylan.MyVideos.NewRecord";

    public static void onReceivePush(RemoteMessage message) {
        if (message == null) {
            return;
        }
        onReceivePush(message.getData());
    }

    /**
     * Package-private because the Huawei service calls it with getDataOfMap(). Without an app
     * context the push is dropped.
     */
    static void onReceivePush(Map<String, String> data) {
        Context context = ContextUtils.getContext();
        if (context == null || data == null) {
            return;
        }
        String type = data.get("type");
        LogUtils.i(TAG + " push " + type + " " + data.get("cid"));
        if ("alarm".equals(type)) {
            onAlarm(context, data.get("cid"), data.get("objects"));
        } else if ("doorbell".equals(type)) {
            onDoorBell(context, data.get("cid"), data.get("time"));
        } else if ("unbind".equals(type)) {
            onUnbind(context, data.get("cid"));
        } else if ("logout".equals(type)) {
            // A missing or non-numeric trigger_id becomes 0, which selects the session-ended text.
            onLogout(context, parseInt(data.get("trigger_id")));
        } else {
            LogUtils.e(TAG + " unknown push type " + type);
        }
    }

    /**
     * Both onAlarm and onDoorBell are static synchronized, so they share the class lock and two
     * pushes cannot interleave the read-and-set of the counters.
     */
    private static synchronized void onAlarm(Context context, String cid, String objects) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        String alias = aliasOf(cid);
        // Same wording as the banner of the device list.
        String text = hasHuman(objects)
                ? "\"" + alias + "\"" + context.getString(R.string.MESSAGE_HUMAN_DETECTION)
                : context.getString(R.string.XX_DISCOVERY, alias);
        // For example, num 2 becomes 3, the notification shows 3, and the badge becomes 3 plus
        // faceTimeNum.
        MyService.setNum(MyService.getNum() + 1);
        notify(context, NOTIFY_ID_ALARM, text, MyService.getNum());
        updateBadge(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NEW_RECORD));
    }

    private static synchronized void onDoorBell(Context context, String cid, String time) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        MyService.setFaceTimeNum(MyService.getFaceTimeNum() + 1);
        notify(context, NOTIFY_ID_DOORBELL, aliasOf(cid) + context.getString(R.string.call_doorbell),
                MyService.getFaceTimeNum());
        updateBadge(context);
        // A null time is passed to showDoorBell as "".
        final String msgTime = time == null ? "" : time;
        // HomeActivity is touched only on the main thread. If the home screen is not open, only
        // the notification remains.
        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            HomeActivity home = HomeActivity.homeAct;
            if (home != null && !home.isFinishing()) {
                home.showDoorBell(cid, msgTime);
            }
        });
    }

    private static void onUnbind(Context context, String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        // Number 0 shows no count, and unbind leaves the counters and badge unchanged.
        notify(context, NOTIFY_ID_ACCOUNT, aliasOf(cid) + ": " + context.getString(R.string.MSG_UNBIND), 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NEW_RECORD));
    }

    private static void onLogout(Context context, int triggerId) {
        // Once the app is logged out, further logout pushes are ignored.
        if (PreferenceUtil.getIsLogout(context)) {
            return;
        }
        // Trigger 1007 or 1010 gives the password-changed text, and any other value gives the
        // session-ended text.
        final String text = context.getString(triggerId == 1007 || triggerId == 1010
                ? R.string.PWD_CHANGED : R.string.RET_ESESSION_NOT_EXIST);
        // Logging out also removes the app's notifications, so the notice comes after it.
        MyApp.logout(context);
        // Because this is posted after MyApp.logout, the notification posted here is not removed
        // by the logout.
        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            HomeActivity home = HomeActivity.homeAct;
            // The dialog appears only when the home screen is open and the app is in the
            // foreground; otherwise a notification is shown.
            if (home != null && !home.isFinishing() && !AppBackgroundChecker.getInstance().isBackground()) {
                MyApp.showForceNotifyDialog(home, text);
            } else {
                notify(context, NOTIFY_ID_ACCOUNT, text, 0);
            }
        });
    }

    private static void notify(Context context, int id, String text, int number) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist from Android O on. Creating an existing channel again keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.push_channel_desc));
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // Counts are shown only when positive.
        if (number > 0) {
            builder.setNumber(number);
        }
        // Tapping opens the app's launch activity. The notification id serves as the request code,
        // so each kind keeps its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    private static void updateBadge(Context context) {
        // For example, 3 alarms and 1 call give a badge of 4. A sum of 0 also cancels all
        // notifications.
        MyService.setShortcutBadger(context, MyService.getNum() + MyService.getFaceTimeNum());
    }

    private static String aliasOf(String cid) {
        MsgCidData data = DevicePropsManager.getInstance().getCidDataByCid(cid);
        // A cid with no known device data is shown as the raw cid.
        return data == null ? cid : data.getFinalAlias();
    }

    /**
     * True if the comma separated kinds include 1 (a person).
     */
    private static boolean hasHuman(String objects) {
        if (TextUtils.isEmpty(objects)) {
            return false;
        }
        // Each kind is trimmed, so "2, 1" matches on " 1", while "10" does not match.
        for (String kind : objects.split(",")) {
            if ("1".equals(kind.trim())) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(String value) {
        try {
            // For example, " 1010 " gives 1010, while null or "abc" gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
