/*
 * Runs the server link in one Robolectric test against a local server. The test covers a failed
 * login, a successful one with session and device callbacks, a data-point write and read, and a
 * reconnect after the server drops. The helper waitFor polls a condition while advancing the main
 * looper, because the link's timers run on Robolectric's clock. Before storing account details
 * with storeAccount, the server must be started in startServer. After the test, stopServer shuts
 * down the link before the server so its reconnecting does not reach later tests.
 */
package com.telberix.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.CloudServerStub;

/**
 * The server link (AppConnector, JniPlay replacement, AppMsgManager, DPManager) against the
 * cloud-server stand-in on PreferenceUtil's port.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest {
    /**
     * Must match the account the server holds, with password "demo1234".
     */
    private static final String ACCOUNT = "demo@example.com";
    /**
     * A camera the server binds to ACCOUNT with the alias "Living room".
     */
    private static final String CAMERA = "290000000001";

    /**
     * A singleton, so the same connector lives on across tests in the process.
     */
    private final AppConnector connector = AppConnector.getInstance();
    private CloudServerStub server;
    private int port;

    @Before
    public void startServer() throws Exception {
        server = new CloudServerStub();
        // The returned port is kept so the server can be restarted on the same port after the
        // drop.
        port = server.start(PreferenceUtil.getPort(ContextUtils.getContext()));
    }

    @After
    public void stopServer() {
        // the link goes down without AppConnector's reconnect loop reaching later tests
        connector.cancelCheckAccLogin();
        // Logging out and checking are stopped before the server goes down.
        connector.apNetLogoutFromServer();
        server.stop();
    }

    /**
     * One story, because the link's singletons keep the process's first Application (as on a
     * phone, where there is one): a wrong password, the right one, a DP round trip, a dropped link.
     */
    @Test
    public void logsInRoundTripsDataPointsAndReconnects() throws Exception {
        // coming to the foreground connects and logs in with the stored account
        storeAccount("wrong");
        // Setting up any activity brings the app to the foreground, which starts the connect and
        // login with the stored wrong password.
        Robolectric.buildActivity(Activity.class).setup();
        // The link stays connected after the rejected login, but no session exists on either side.
        waitFor(() -> connector.getReportedErrorCode() == 161);
        assertTrue(connector.isServerConnected());
        assertFalse(connector.isLogin());
        assertFalse(server.state().hasSession(ACCOUNT));

        AtomicReference<String> toldSession = new AtomicReference<>();
        AtomicBoolean devicesTold = new AtomicBoolean();
        // Both listeners are added before loginToServer so they cannot miss the login's callbacks.
        connector.addSessionListener((session, available, code, desc) -> toldSession.set(available ? session : null));
        DevicePropsManager.getInstance().addObserver(() -> devicesTold.set(true));
        storeAccount("demo1234");
        connector.loginToServer();
        waitFor(() -> toldSession.get() != null && devicesTold.get());
        assertTrue(connector.isLogin());
        assertTrue(server.state().hasSession(ACCOUNT));
        assertEquals(connector.getSession(), toldSession.get());
        // The session is also saved in preferences, where it matches the connector's own.
        assertEquals(connector.getSession(), PreferenceUtil.getSessionId(ContextUtils.getContext()));
        assertEquals("Living room", JFGDevices.getInstance().getDeviceInfoByCid(CAMERA).alias);

        // as DeviceSettingActivity.setDpData / querySingleDp call DPManager
        DPManager dp = DPManager.get();
        AtomicReference<DP.MHeader> reply = new AtomicReference<>();
        // Writes the value 2 to data point 303 on the camera; the header arrives in reply once the
        // server answers.
        dp.getTargetObservable(dp.setSingleDP(CAMERA, 303, MsgPackUtils.pack(2))).subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        // Cleared so that the next wait sees only the query's reply.
        reply.set(null);
        dp.getTargetObservable(dp.querySingleDP(CAMERA, 303, System.currentTimeMillis())).subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        // The reply body maps each data point id to a list of values; the first value for 303 must
        // be the 2 written above.
        DP.QueryDPRsp rsp = MsgPackUtils.unpack(reply.get().source, DP.QueryDPRsp.class);
        assertEquals(2, MsgPackUtils.unpackInt(rsp.map.get(303).get(0).value));

        server.stop();
        // Waits until both the connection and the login have dropped.
        waitFor(() -> !connector.isServerConnected() && !connector.isLogin());
        server.start(port);
        // No new loginToServer call is made: the connector reconnects and logs in again by itself
        // with the stored account.
        waitFor(connector::isLogin);
        assertTrue(server.state().hasSession(ACCOUNT));
    }

    private static void storeAccount(String password) {
        BaseApp app = ContextUtils.getContext();
        PreferenceUtil.setLoginAccount(app, ACCOUNT);
        // The stored password is the MD5 of its text, not the text itself.
        PreferenceUtil.setPSW(app, Utils.getMD5(password.getBytes()));
        // Marks the stored account as not logged out.
        PreferenceUtil.setIsLogout(app, false);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 10 seconds without the condition holding.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // the app's timers run on the Robolectric clock
            Thread.sleep(50);
            // Each round advances the main looper by 50 ms, so the app's timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
