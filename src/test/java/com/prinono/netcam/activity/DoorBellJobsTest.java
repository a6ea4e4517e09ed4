/*
 * Drives a doorbell ring from push to hang-up. A push given to the messaging service opens the
 * call screen, which shows the picture link and rings. Answering stops the ring and waits for
 * video. The microphone goes through the permission dialog until the server reports audio. A
 * screenshot adds one photo, and hang-up finishes the screen. A second test cancels before the
 * camera connects and checks that no later transport comes up. Each test gets a new runner pointed
 * at one object-store stub shared by the class.
 */
package com.prinono.netcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.push.FCMService;
import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.msgpack.util.PathGetter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.OssObjectStub;

/** H3: a doorbell push rings on the phone, and the call is answered, talked on and hung up. */
@RunWith(RobolectricTestRunner.class)
public class DoorBellJobsTest {
    /** The battery camera with a call button. */
    private static final String BELL = "140000000002";
    /** One store for the class: the app keeps the first endpoint it is given. */
    private static OssObjectStub store;
    private AppRunner runner;
    /**
     * Holds the newest MediaPlayer the app creates, filled by the create listener, so the ringtone
     * can be checked after the push.
     */
    private final AtomicReference<MediaPlayer> ring = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Created on the first setUp only and stopped in the class teardown, so every runner in
        // the class uses the same store endpoint.
        if (store == null) {
            store = new OssObjectStub();
            store.start(0);
        }
        runner = new AppRunner().start(0);
        runner.server.useObjectStore(store);
        // the phone plays the ringtone file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring.set(player));
        // the activity tracker follows the process's first application only
        AppBackgroundChecker.getInstance().setTopActivity(null);
    }

    @After
    public void stopServer() {
        runner.stop();
    }

    @AfterClass
    public static void stopStore() {
        store.stop();
    }

    @Test
    public void answerDoorbellCall() throws Exception {
        runner.logIn();
        runner.launch(4000);
        // Whole seconds, sent as the push's time and expected back in the picture name; for
        // example, a time of 100 gives 140000000002/100.jpg.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // create() then startCommand() runs the service on the messaging-event intent carrying the
        // doorbell extras, as a delivered push would.
        Robolectric.buildService(FCMService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("type", "doorbell").putExtra("cid", BELL).putExtra("time", time)).create().startCommand(0, 1);
        // run(1500) returns the newest reached screen, which must be the call screen the push
        // opened.
        DoorBellCalledActivity bell = (DoorBellCalledActivity) runner.run(1500);
        // the ring's picture is loaded from the object store
        String url = bell.getIntent().getStringExtra("url");
        assertTrue(url, url.contains(BELL + "/" + time + ".jpg"));
        assertEquals(View.VISIBLE, bell.findViewById(R.id.layCall).getVisibility());
        assertTrue(ring.get().isPlaying());

        bell.findViewById(R.id.layRecv).performClick();
        assertEquals(View.VISIBLE, bell.findViewById(R.id.layOk).getVisibility());
        // Answering stops the ring: the shadow no longer reports the player as really playing.
        assertFalse(shadowOf(ring.get()).isReallyPlaying());
        VideoContainer video = bell.findViewById(R.id.container);
        // The cover hides once video shows; the wait allows up to 10 s for the camera link.
        AppRunner.waitFor(() -> video.getCover().getVisibility() == View.INVISIBLE, 10_000);

        // talk: the microphone permission is asked for first
        bell.findViewById(R.id.iv_mic).performClick();
        // The positive button of the app's notice leads on to a permission request, which the
        // lines below answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        shadowOf(runner.app).grantPermissions(mic);
        // The grant is passed back by hand, with the request code the activity used and a granted
        // result.
        bell.onRequestPermissionsResult(shadowOf(bell).getLastRequestedPermission().requestCode, mic,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits until the stub server's audio state for the bell has its second flag set.
        AppRunner.waitFor(() -> runner.server.state().audio(BELL)[1], 10_000);

        File photos = new File(PathGetter.getJiaFeiGouPhotos());
        int shots = photos.list().length;
        bell.findViewById(R.id.iv_screenshot).performClick();
        AppRunner.idle(300);
        // Exactly one new file appears in the photo folder.
        assertEquals(shots + 1, photos.list().length);

        bell.findViewById(R.id.iv_hangup).performClick();
        assertTrue(bell.isFinishing());
    }

    /** A call hung up before the camera came up: the wake-up retry ends with the call. */
    @Test
    public void hangUpEndsWakeUp() throws Exception {
        runner.logIn();
        runner.launch(4000);
        AtomicInteger links = new AtomicInteger();
        // Counts every transport-ready message the app sends to its observers.
        CallbackManager.getInstance().addObserver((what, body) -> {
            if (what == CallMessageCallBack.MSG_TO_UI.TRANSPORT_READY.ordinal()) links.incrementAndGet();
        });
        ActivityController<DoorBellCalledActivity> call = Robolectric.buildActivity(DoorBellCalledActivity.class,
                new Intent(runner.app, DoorBellCalledActivity.class).putExtra("cid", BELL)).setup();
        call.get().findViewById(R.id.layRecv).performClick();
        // Answer, then cancel at once, before the camera has come up.
        call.get().findViewById(R.id.layCancel).performClick();
        call.pause().stop();
        AppRunner.idle(200);
        // Count taken after the call has ended; a retry still running would raise it during the
        // idles below.
        int after = links.get();
        AppRunner.idle(4000);
        // the camera answers a connect after a moment
        AppRunner.idle(500);
        // No transport-ready message arrived after the call ended.
        assertEquals(after, links.get());
        // a ring from a camera the account does not hold shows nothing
        assertTrue(Robolectric.buildActivity(DoorBellCalledActivity.class, new Intent(runner.app,
                DoorBellCalledActivity.class).putExtra("cid", "290000000005")).create().get().isFinishing());
    }
}
