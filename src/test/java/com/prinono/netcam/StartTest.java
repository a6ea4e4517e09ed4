/*
 * Launches the app through AppRunner and checks where the start leads. With no saved login, the
 * splash hands off to the guide and finishes itself. With the seeded account logged in, the home
 * screen lists that account's cameras. Each test starts a fresh runner in setUp and stops it in
 * tearDown, so server state never carries between tests.
 */
package com.prinono.netcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.prinono.netcam.activity.GuideActivity;
import com.prinono.netcam.activity.SplashActivity;
import com.prinono.netcam.activity.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRunner runner;

    @Before
    public void startServer() throws Exception {
        runner = new AppRunner().start(0);
    }

    @After
    public void stopServer() {
        runner.stop();
    }

    @Test
    public void loggedOutStartReachesGuide() throws Exception {
        runner.launch(2000);
        assertTrue(runner.reached.get(0) instanceof SplashActivity);
        assertTrue(runner.last() instanceof GuideActivity);
        assertTrue(runner.reached.get(0).isFinishing());
        // left with Back before its second is up, the splash opens nothing afterwards
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // Idling past the splash's delay gives any pending hand-off time to fire, yet the app's
        // next started activity must still be null.
        AppRunner.idle(1500);
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }

    @Test
    public void loggedInStartListsTheServersCameras() throws Exception {
        runner.logIn();
        runner.launch(4000);
        assertTrue(runner.last() instanceof HomeActivity);
        RecyclerView list = runner.last().findViewById(R.id.video_list);
        // The list shows one row per camera the stub server binds to the account, so both counts
        // must match.
        assertEquals(runner.server.state().boundCids(AppRunner.ACCOUNT).size(), list.getAdapter().getItemCount());
    }
}
