/*
 * Checks the Me tab's entries by starting a stub server for each test, logging in, launching Home
 * and keeping the AccountFragment's view. Each test taps an entry through that view and follows
 * the activity the tap starts. It then checks what the user sees (toasts, dialogs, red dots,
 * switch states) and what reached the outside: account fields and sessions on the server, feedback
 * zips in an object store, and the intents the app started. The feedback and cloud-storage tests
 * start extra stubs of their own and stop them in finally blocks.
 */
package com.prinono.netcam.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.GuideActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.home.AccountFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;

import stubserver.CloudStorageStub;
import stubserver.OssObjectStub;

/** The Me tab's settings, log out, feedback, about and service entries against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private static final String ACC = AppRunner.ACCOUNT;
    private AppRunner runner;
    private HomeActivity home;
    /** The Me tab's view (the hidden Devices tab has rows with the same ids). */
    private View me;

    @Before
    public void startServer() throws Exception {
        // Every test starts logged in, on Home, with the Me tab (tab_rb_3) selected.
        runner = new AppRunner().start(0);
        runner.logIn();
        home = (HomeActivity) runner.launch(4000);
        home.findViewById(R.id.tab_rb_3).performClick();
        AppRunner.idle(100);
        // Looks up rows through the AccountFragment's view only, because the hidden Devices tab
        // has rows with the same ids.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                me = f.getView();
            }
        }
    }

    @After
    public void stopServer() {
        runner.stop();
    }

    @Test
    public void switchesGoToTheServerAndLogOutLeadsToTheGuide() throws Exception {
        SettingActivity set = (SettingActivity) open(R.id.rl_setting);
        Switch sound = set.findViewById(R.id.sw_sound);
        // Sound starts on; one tap must send "0" to the server while vibrate stays "1".
        assertTrue(sound.isChecked());
        sound.performClick();
        AppRunner.waitFor(() -> "0".equals(runner.server.state().accountField(ACC, "sound")), 5000);
        assertEquals("1", runner.server.state().accountField(ACC, "vibrate"));

        set.findViewById(R.id.btn_logout).performClick();
        // Confirms the log-out question through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        assertTrue(runner.run(500) instanceof GuideActivity);
        AppRunner.waitFor(() -> !runner.server.state().hasSession(ACC), 5000);
        // Logging out clears the account's push token on the server to an empty string as well as
        // ending the session.
        assertEquals("", runner.server.state().accountField(ACC, "pushToken"));
        assertTrue(home.isFinishing());

        // reached is cleared so that launch reports the activity of this new start, which goes to
        // the guide while logged out.
        runner.reached.clear();
        assertTrue(runner.launch(2000) instanceof GuideActivity);
    }

    @Test
    public void feedbackUploadsTheLogsToTheObjectStore() throws Exception {
        FeedbackActivity f = (FeedbackActivity) open(R.id.rl_feedback);
        f.findViewById(R.id.btn_submit).performClick();
        // An empty text is refused locally with the feedback_empty toast.
        assertEquals(f.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // no object store was named to this login
        ((EditText) f.findViewById(R.id.editContent)).setText("The picture freezes");
        f.findViewById(R.id.btn_submit).performClick();
        // With text but no object store given at login, the upload fails, the failure toast shows
        // and the screen stays open.
        AppRunner.waitFor(() -> f.getString(R.string.feedback_failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(f.isFinishing());

        OssObjectStub store = new OssObjectStub();
        store.start(0);
        try {
            // the store's bucket and credentials come with a login
            runner.stop();
            runner.start(0);
            runner.server.useObjectStore(store);
            runner.logIn();
            // Waits until OssHelper signs URLs against the store's endpoint before submitting.
            AppRunner.waitFor(() -> OssHelper.signer(0, "k").startsWith(store.endpoint()), 5000);
            ((EditText) f.findViewById(R.id.editContact)).setText("me@example.com");
            f.findViewById(R.id.btn_submit).performClick();
            AppRunner.waitFor(f::isFinishing, 10000);
            assertEquals(f.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
            // Exactly one object is expected under feedback/<account>/.
            List<String> keys = store.state().keys(store.bucket(), "feedback/" + ACC + "/");
            assertEquals(1, keys.size());
            String log = unzip(store.state().object(store.bucket(), keys.get(0)));
            assertTrue(log, log.contains("contact=me@example.com text=The picture freezes"));
            // the account's file holds its lines from the login on, not only the feedback's
            int login = log.indexOf("notifySessionStatusChanged: available:true");
            assertTrue(log, login >= 0 && login < log.indexOf("feedback app="));
        } finally {
            store.stop();
        }
    }

    @Test
    public void aboutShowsTheVersionAndOffersAnAnnouncedUpdate() throws Exception {
        // rl_about is drawn when the Me tab is built; nothing is announced yet
        assertEquals(View.GONE, redDot(R.id.rl_about));
        AboutActivity about = (AboutActivity) open(R.id.rl_about);
        // The shown version is built from about_version with "1.0".
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.rl_check_update).performClick();
        // Before any announcement, checking for updates only shows update_latest.
        assertEquals(about.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());

        // msg 1068 to the logged-in app
        String url = "http://www.vendor.example/app/netcam-2.0.apk";
        runner.server.announceUpdate(url);
        // Waits until the announcement has been saved as a pending upgrade.
        AppRunner.waitFor(() -> PreferenceUtil.getIsNeedUpgrade(about), 5000);
        AboutActivity again = (AboutActivity) open(R.id.rl_about);
        // The red dot now shows on the check-update row of a newly opened About screen.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_check_update).findViewById(R.id.ys_item_red_dot).getVisibility());
        again.findViewById(R.id.rl_check_update).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.update_new_version),
                ((TextView) offer.findViewById(R.id.notify_msg)).getText().toString());
        offer.findViewById(R.id.notify_pos).performClick();
        runner.run(200);
        // Accepting the offer starts an ACTION_VIEW intent for the announced URL; the last started
        // intent is taken.
        Intent download = runner.started.get(runner.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());

        // the next start shows the dot on the Me tab
        runner.reached.clear();
        HomeActivity next = (HomeActivity) runner.launch(3000);
        next.findViewById(R.id.tab_rb_3).performClick();
        AppRunner.idle(100);
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_about).findViewById(R.id.ys_item_red_dot).getVisibility());
    }

    @Test
    public void contactDialogAndCloudStorageEntry() throws Exception {
        // the contact entry was offered only until its cutoff
        assertEquals(View.GONE, me.findViewById(R.id.rl_contact).getVisibility());
        me.findViewById(R.id.rl_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000000", clip.getPrimaryClip().getItemAt(0).getText().toString());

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
            // the tab's clicks are debounced until the main thread runs again
            AppRunner.idle(100);
            me.findViewById(R.id.lay_cloud_storage_service).performClick();
            // Runs the app in 100 ms steps for up to 10 s until the last activity is a
            // WebViewActivity.
            for (long end = System.currentTimeMillis() + 10_000; !(runner.last() instanceof WebViewActivity)
                    && System.currentTimeMillis() < end; ) {
                runner.run(100);
            }
            Activity page = runner.last();
            String url = page.getIntent().getStringExtra("web_url");
            // The page URL must have a host, the /oss/v1/device_list path, a word token and a lang
            // parameter.
            assertTrue(url, url.matches("http://[^/]+/oss/v1/device_list\\?token=\\w+&lang=.*"));
        } finally {
            storage.stop();
        }
    }

    private Activity open(int id) throws Exception {
        // Taps an entry in the Me tab's view, then runs the app 300 ms and returns the activity it
        // reached.
        me.findViewById(id).performClick();
        return runner.run(300);
    }

    private int redDot(int id) {
        // Reads the red dot inside the given Me row.
        return me.findViewById(id).findViewById(R.id.ys_item_red_dot).getVisibility();
    }

    private static String unzip(byte[] zip) throws Exception {
        // Decodes each zip entry as UTF-8 in stored order and joins them, so a log split over
        // several entries is searched as one text.
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (in.getNextEntry() != null) {
                text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
