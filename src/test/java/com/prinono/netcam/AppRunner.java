package com.prinono.netcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CloudServerStub;

/** Runs the app from its launcher activity under Robolectric against the stand-in servers. */
public class AppRunner {
    public static final String ACCOUNT = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    public final Application app = RuntimeEnvironment.getApplication();
    public CloudServerStub server;
    public final List<Activity> reached = new ArrayList<>();
    /** The controller of each activity in reached, at the same index. */
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Every intent the app started an activity with, in order (also those for other apps). */
    public final List<Intent> started = new ArrayList<>();

    /** Starts the cloud-server stand-in on the port; 0 takes a free one and points the app's setting at it. */
    public AppRunner start(int port) throws Exception {
        server = new CloudServerStub();
        port = server.start(port);
        app.getSharedPreferences("app_settings", 0).edit().putInt("server_port", port).commit();
        // AppConnector keeps the process's first Application, as on a phone; each test has its own
        ReflectionHelpers.setField(AppConnector.getInstance(), "context", app);
        return this;
    }

    public void stop() {
        AppConnector.getInstance().cancelCheckAccLogin();
        AppConnector.getInstance().apNetLogoutFromServer();
        server.stop();
    }

    /** Logs the seeded account in, as the login screen leaves it stored for the next start. */
    public void logIn() throws Exception {
        logIn(ACCOUNT, PASSWORD);
    }

    /** Logs another seeded account in. */
    public void logIn(String account, String password) throws Exception {
        PreferenceUtil.setLoginAccount(app, account);
        PreferenceUtil.setPSW(app, Utils.getMD5(password.getBytes()));
        PreferenceUtil.setIsLogout(app, false);
        // the app logs in only while it is in the foreground
        ActivityController<Activity> login = Robolectric.buildActivity(Activity.class).setup();
        AppConnector.getInstance().loginToServer();
        waitFor(() -> !PreferenceUtil.getSessionId(app).isEmpty(), 10_000);
        login.pause().stop().destroy();
    }

    /** Starts the launcher activity and follows each activity it starts, for the given time. */
    public Activity launch(long millis) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(intent);
        return run(millis);
    }

    /** Lets the app run for the given time, following each activity it starts; returns the last. */
    public Activity run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                follow(next);
            }
        }
        return last();
    }

    public Activity last() {
        return reached.get(reached.size() - 1);
    }

    private void follow(Intent intent) throws Exception {
        started.add(intent);
        if (intent.getComponent() == null) {
            System.out.println("intent for another app: " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("activity: " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        reached.add(controller.get());
    }

    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
