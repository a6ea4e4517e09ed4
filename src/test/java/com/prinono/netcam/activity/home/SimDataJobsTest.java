/*
 * Robolectric tests of the 4G camera's SIM data-plan jobs, run against the stub cloud server and a
 * SimServiceStub on its default port. Name-ascending order runs the chained story a_ first: each
 * step leaves the camera's stored ICCID at LOW_CARD for the next, and the started-activity queue
 * is drained by nextStarted(). b_ drives LuAddPhoneNumberActivity alone, with the ICCID set
 * directly in preferences. newRunOfFlowCenter() clears the LuICCIDFlowCenter singleton by
 * reflection. It is called before each test's runner starts and again mid-story to act as a new
 * run of the app. stop() resets the OEM global that the conring step sets.
 */
package com.prinono.netcam.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.WebViewKarlActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.addDevice.ApOneStepActivity;
import com.prinono.netcam.activity.device.addDevice.LuAddPhoneNumberActivity;
import com.prinono.netcam.activity.home.adapter.DeviceListAdapter;
import com.prinono.netcam.engine.LuICCIDFlowCenter;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import stubserver.SimServiceStub;

/** Jobs B4-B6: the 4G camera's SIM data plan against the cloud and SIM stand-ins. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SimDataJobsTest {
    /**
     * The 4G camera whose card every step checks.
     */
    private static final String CAMERA = "180000000006";
    /**
     * The card the low-data notice names, and the ICCID that steps restore afterwards.
     */
    private static final String LOW_CARD = "8986041234567800001";

    private AppRunner runner;
    private SimServiceStub sim;

    @Before
    public void start() throws Exception {
        // Cleared before the runner starts, so the flow center built during this test's launch
        // begins with no cards checked.
        newRunOfFlowCenter();
        runner = new AppRunner().start(0);
        sim = new SimServiceStub();
        sim.start(SimServiceStub.DEFAULT_PORT);
    }

    @After
    public void stop() {
        // activateAfterConringBind sets this global; putting it back to 0 keeps the OEM from
        // carrying into the next test.
        Utils.g_current_oem = 0;
        sim.stop();
        runner.stop();
    }

    /** B5, B4 and B6 in one story: the link's singletons keep the first test's Application. */
    @Test
    public void a_jobsFromHome() throws Exception {
        // Returns only once the card's ICCID is stored, since the notice and the recharge steps
        // depend on it.
        HomeActivity home = home();
        // The notice comes first because it opens on its own after launch, and later steps look
        // for newer dialogs.
        ignoreTheLowDataNotice();
        rechargeFromTheCard(home);
        rechargeFromTheLiveView(home);
        noticeSilencedForTheDay();
        fifteenDigitIccidOpensItsOwnPage(home);
        activateAfterConringBind(home);
    }

    /** B5: the low card raises the notice for its camera; ignore today closes it. */
    private void ignoreTheLowDataNotice() throws Exception {
        // The notice shows without any tap once the flow center has checked the card.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(LOW_CARD, ((TextView) notice.findViewById(R.id.tv_iccid)).getText().toString());
        assertEquals("Cabin 4G", ((TextView) notice.findViewById(R.id.tv_alias)).getText().toString());
        notice.findViewById(R.id.btn_ignore).performClick();
        assertFalse(notice.isShowing());
    }

    /** B4: the provider that knows the card (3 of the seed) gets its page. */
    private void rechargeFromTheCard(HomeActivity home) throws Exception {
        clickRecharge(home);
        Intent page = nextStarted(WebViewKarlActivity.class, 10_000);
        // The recharge page URL is the provider's address with the ICCID appended.
        assertEquals("http://ipc.mofiman.cn/api/ipc/" + LOW_CARD, page.getStringExtra("web_url"));
        // The activity is built from the started intent, so its WebView loads exactly the URL that
        // was passed.
        WebView web = Robolectric.buildActivity(WebViewKarlActivity.class, page).setup().get().findViewById(R.id.web_view);
        assertEquals(page.getStringExtra("web_url"), shadowOf(web).getLastLoadedUrl());
        // the page's WeChat payment link goes to the WeChat app
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(runner.app.getPackageManager()).installPackage(weChat);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(runner.app).getNextStartedActivity().getDataString());
    }

    /** B4: the live view asks the same providers as the card (9 too); here the camera got another card. */
    private void rechargeFromTheLiveView(HomeActivity home) throws Exception {
        // Both the server's DP 1013 value and the stored preference change, so the live view sees
        // the other card.
        simCard("8986091234567800003");
        cardView(home).findViewById(R.id.view_item).performClick();
        PlayerVideoActivity live = Robolectric.buildActivity(PlayerVideoActivity.class,
                nextStarted(PlayerVideoActivity.class, 2_000)).setup().get();
        live.findViewById(R.id.lay4G).performClick();
        assertEquals("http://zswx.zsyl1688.cn/iot-portal/bbc/ng?iccid=8986091234567800003",
                nextStarted(WebViewKarlActivity.class, 10_000).getStringExtra("web_url"));
        // Restores LOW_CARD so later steps see the original card again.
        simCard(LOW_CARD);
    }

    private void simCard(String iccid) {
        // The ICCID reaches the app as a JSON value of the camera's DP 1013 on the stub server.
        runner.server.cameraValue(CAMERA, 1013, "{\"iccid\":\"" + iccid + "\"}");
        PreferenceUtil.setICCID(runner.app, CAMERA, iccid);
    }

    /** B5: the next run of the app reads the list again the same day, and the card is not reported. */
    private void noticeSilencedForTheDay() throws Exception {
        // The newest dialog is kept so a later identity check shows that no new notice appeared.
        Dialog last = ShadowDialog.getLatestDialog();
        newRunOfFlowCenter();
        // Clearing the stored ICCID means the wait below passes only when the reread list brings
        // the card back.
        PreferenceUtil.setICCID(runner.app, CAMERA, "");
        // Sends the camera-list request over the app's websocket with the current session, as a
        // fresh run would.
        ContextUtils.getContext().wsRequest(new MsgCidlistReq(PreferenceUtil.getSessionId(runner.app)).toBytes());
        AppRunner.waitFor(() -> LOW_CARD.equals(PreferenceUtil.getICCID(runner.app, CAMERA)), 10_000);
        // Gives a fresh flow center two seconds to raise a notice, so the same-dialog check is
        // meaningful.
        AppRunner.idle(2_000);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** B4: a 15-digit number (the module's IMEI) opens its own page without asking the providers. */
    private void fifteenDigitIccidOpensItsOwnPage(HomeActivity home) throws Exception {
        // 15 digits, as opposed to the 19-digit ICCIDs; restored to LOW_CARD afterwards.
        PreferenceUtil.setICCID(home, CAMERA, "860000000000015");
        clickRecharge(home);
        assertEquals("https://mifi.iot.ot24.net?imei=860000000000015",
                nextStarted(WebViewKarlActivity.class, 2_000).getStringExtra("web_url"));
        PreferenceUtil.setICCID(home, CAMERA, LOW_CARD);
    }

    /** B6: a conring bind leads to the phone number, whose activation the API records. */
    private void activateAfterConringBind(HomeActivity home) throws Exception {
        // Switches the app to the conring OEM, so that after binding ApOneStepActivity leads to
        // the phone-number screen.
        Utils.g_current_oem = Utils.g_oem_conring;
        ApOneStepActivity.startActivityForAP(home, CAMERA, "Cabin 4G", false);
        // Only setup() is needed here; the activity itself starts LuAddPhoneNumberActivity, which
        // is awaited next.
        Robolectric.buildActivity(ApOneStepActivity.class, nextStarted(ApOneStepActivity.class, 1_000)).setup();
        LuAddPhoneNumberActivity phone = Robolectric.buildActivity(LuAddPhoneNumberActivity.class,
                nextStarted(LuAddPhoneNumberActivity.class, 10_000)).setup().get();
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("13800000000");
        phone.findViewById(R.id.btn_confirm).performClick();
        nextStarted(HomeActivity.class, 10_000);
        assertTrue(phone.isFinishing());
        // Exactly one activation must be recorded; its first four fields are the ICCID, phone
        // number, cid and "1".
        List<String[]> done = sim.state().activations();
        assertEquals(1, done.size());
        assertEquals(Arrays.asList(LOW_CARD, "13800000000", CAMERA, "1"), Arrays.asList(done.get(0)).subList(0, 4));
    }

    /** B6 rules, without the server link. */
    @Test
    public void b_activationRefusalsShowTheirMessageAndBackLeavesOnlyWithoutIccid() throws Exception {
        // A card that the SIM stub refuses to activate, so the refusal path runs.
        PreferenceUtil.setICCID(runner.app, CAMERA, "8986041234567800002");
        LuAddPhoneNumberActivity phone = Robolectric.buildActivity(LuAddPhoneNumberActivity.class,
                new Intent(runner.app, LuAddPhoneNumberActivity.class).putExtra("cid", CAMERA)).setup().get();
        EditText number = phone.findViewById(R.id.et_phone_number);
        View confirm = phone.findViewById(R.id.btn_confirm);

        // A five-digit number fails the local check, so no request is sent and only the toast
        // shows.
        number.setText("12345");
        confirm.performClick();
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());

        // this card has no package waiting: the API's refusal is shown and the screen stays
        AppRunner.idle(100);
        number.setText("13800000000");
        confirm.performClick();
        // The API's refusal text is shown as a toast, nothing is recorded, and back does not leave
        // while an ICCID is stored.
        AppRunner.waitFor(() -> "package already activated".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(sim.state().activations().isEmpty());
        phone.onBackPressed();
        assertFalse(phone.isFinishing());

        // With the ICCID cleared, back finishes the screen and starts HomeActivity.
        PreferenceUtil.setICCID(runner.app, CAMERA, "");
        phone.onBackPressed();
        assertTrue(phone.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(runner.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home with the 4G camera's card known (its ICCID arrives in forwarded DP 1013). */
    private HomeActivity home() throws Exception {
        runner.logIn();
        Activity last = runner.launch(3_000);
        AppRunner.waitFor(() -> LOW_CARD.equals(PreferenceUtil.getICCID(runner.app, CAMERA)), 10_000);
        return (HomeActivity) last;
    }

    /**
     * The recharge button must be visible on the card before it is clicked.
     */
    private void clickRecharge(HomeActivity home) {
        View recharge = cardView(home).findViewById(R.id.rl_flow_recharge);
        assertEquals(View.VISIBLE, recharge.getVisibility());
        recharge.performClick();
    }

    private View cardView(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.video_list);
        List<MsgCidData> cameras = ((DeviceListAdapter) list.getAdapter()).getList();
        int position = 0;
        // Linear search; if the camera is not listed, get() throws IndexOutOfBoundsException.
        while (!CAMERA.equals(cameras.get(position).cid)) {
            position++;
        }
        // Measuring and laying out 1080 by 20000 pixels makes every card get a view holder; one
        // not laid out would come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the app to start an activity of the class and returns its intent. */
    private Intent nextStarted(Class<? extends Activity> cls, long millis) throws Exception {
        // A one-element array lets the lambda store the match.
        Intent[] found = new Intent[1];
        AppRunner.waitFor(() -> {
            Intent next;
            // Each poll drains every started intent and keeps the last one of the class; all
            // others are thrown away.
            while ((next = shadowOf(runner.app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** The flow center checks each card once per run of the app; a new run starts it afresh. */
    private static void newRunOfFlowCenter() throws Exception {
        // Needs a static field named "instance"; otherwise getDeclaredField throws
        // NoSuchFieldException.
        Field instance = LuICCIDFlowCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
