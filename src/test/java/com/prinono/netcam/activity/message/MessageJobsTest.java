/*
 * Drives the app's message screens under Robolectric against a stub server started by AppRunner
 * and one object-store stub shared by the whole class. Each test logs in, launches Home, then
 * switches to the Messages tab or opens one camera's list, and acts through taps, long presses and
 * confirmation dialogs. The helpers find rows by cid through MessageAdapter's list or by their
 * shown time. They lay lists out so that rows get bound, and they follow newly started activities
 * through runner.reached. Every outcome is checked twice: in the views, and in the server's state,
 * where messageCounts index 0 is the message total and index 1 the unread count.
 */
package com.prinono.netcam.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.DeviceSettingActivity;
import com.prinono.netcam.activity.device.HistoryVideoActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.home.AlarmFragment;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.activity.message.adapter.MessageAdapter;
import com.prinono.netcam.activity.message.adapter.MessageDetailsAdapter;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.PreferenceUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.OssObjectStub;

/** Jobs G1-G5: the Messages tab, one camera's messages, deleting them, the device-removed notice. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * LIVING and DOOR are the two rows the default account's Messages tab shows; PANORAMIC is only
     * reached in panoramicPictureOpensInItsViewer, after logging in with the other account.
     */
    private static final String LIVING = "290000000001";
    private static final String DOOR = "140000000002";
    private static final String PANORAMIC = "135000000007";

    /** One store for the class: the app keeps the first endpoint it is given. */
    private static OssObjectStub store;
    /**
     * A new runner and server for each test, pointed at the shared store in startServers.
     */
    private AppRunner runner;

    @Before
    public void startServers() throws Exception {
        // The store is created only on the first test and kept, so every later runner's server
        // hands the app the same endpoint.
        if (store == null) {
            store = new OssObjectStub();
            store.start(0);
        }
        runner = new AppRunner().start(0);
        runner.server.useObjectStore(store);
    }

    @After
    public void stopServer() {
        // Only the per-test server stops here; the shared store lives until stopStore.
        runner.stop();
    }

    @AfterClass
    public static void stopStore() {
        // Runs once after the class's last test, since the store outlives single tests.
        store.stop();
    }

    /** G1: a row per camera with its unread count; without the server the cached rows show. */
    @Test
    public void summaryListsCamerasAndShowsCacheOffline() throws Exception {
        runner.logIn();
        HomeActivity home = messagesTab(runner.launch(4000));
        RecyclerView list = home.findViewById(R.id.msg_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Living room", text(row(list, LIVING), R.id.tv_msg_alias));
        // LIVING's expected count is read from the server rather than fixed, so it follows
        // whatever unread total the fixtures hold.
        assertEquals(String.valueOf(unread(LIVING)), text(row(list, LIVING), R.id.tv_msg_count));
        assertEquals("1", text(row(list, DOOR), R.id.tv_msg_count));
        assertEquals(format(1700000300000L), text(row(list, DOOR), R.id.tv_msg_time));

        // Leaves the Messages tab and lets the main looper run before the server goes down.
        home.findViewById(R.id.tab_rb_1).performClick();
        AppRunner.idle(200);
        runner.server.stop();
        // Waits up to 10 s for the connector to see the lost session, so the next HomeActivity is
        // built offline.
        AppRunner.waitFor(() -> !AppConnector.getInstance().isSessionAvailable(), 10000);
        // A second HomeActivity built straight by Robolectric; with the server stopped, its two
        // rows can only come from the cache.
        HomeActivity offline = messagesTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
        RecyclerView cached = offline.findViewById(R.id.msg_list);
        assertEquals(2, cached.getAdapter().getItemCount());
        assertEquals("Front door", text(row(cached, DOOR), R.id.tv_msg_alias));
    }

    /** G2: opening a camera's messages reads that camera; the ignore button reads them all. */
    @Test
    public void marksOneCameraThenAllRead() throws Exception {
        runner.logIn();
        HomeActivity home = messagesTab(runner.launch(4000));
        RecyclerView list = home.findViewById(R.id.msg_list);
        // open follows the activity started by tapping DOOR's row and returns it.
        T02MessageActivity t02 = open(() -> row(list, DOOR).performClick());
        assertEquals(DOOR, t02.getIntent().getStringExtra("cid"));
        // Unread counts are polled on the server, because marking as read goes there
        // asynchronously.
        AppRunner.waitFor(() -> unread(DOOR) == 0, 5000);
        assertTrue(unread(LIVING) > 0);
        assertEquals(View.GONE, row(list, DOOR).findViewById(R.id.tv_msg_count).getVisibility());

        // img_ignore marks every camera read; the view is then polled separately, because the row
        // refreshes after the server does.
        home.findViewById(R.id.img_ignore).performClick();
        AppRunner.waitFor(() -> unread(LIVING) == 0, 5000);
        AppRunner.waitFor(() -> row(list, LIVING).findViewById(R.id.tv_msg_count).getVisibility() == View.GONE, 5000);
    }

    /**
     * G3: a camera's messages of every kind, newest first, a further page when the last row shows;
     * a picture opens full screen, "look" opens the SD history at the message's time, an SD-card
     * error opens the camera's settings.
     */
    @Test
    public void showsOneCamerasMessagesAndLoadsMore() throws Exception {
        for (int i = 0; i < 15; i++) {
            runner.server.alarm(LIVING, 1);
            // Short pauses keep the 15 alarms from being created at the same moment.
            Thread.sleep(3);
        }
        // Puts LIVING's card into the error state checked below; the later call with 0 makes it
        // fine again.
        runner.server.sdCard(LIVING, 1, 5);
        runner.logIn();
        T02MessageActivity t02 = messages(LIVING);
        RecyclerView list = t02.findViewById(R.id.t02_list);
        layout(list);
        // 20 a page: the second page comes when the 20th row is shown
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 22, 10000);
        assertEquals(22, runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0]);
        // Lays out again so that holders exist for the rows of the second page.
        layout(list);
        // Position 0 is the SD-card message, the one added last, since the list is newest first.
        View sd = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(t02.getString(R.string.MSG_SD_ON_1), text(sd, R.id.tv_title));
        DeviceSettingActivity settings = open(() -> sd.findViewById(R.id.btn_look).performClick());
        assertEquals(LIVING, settings.getIntent().getStringExtra("CIDINFO"));
        // Titles are found by their shown time, not by position, because the 16 added rows shift
        // every fixture row.
        assertEquals("Shared with other@example.com", title(list, 1700000260000L));
        assertEquals("Detected: 1 car(s) 2 bus(es)", title(list, 1700000250000L));
        assertEquals("Motion detected", title(list, 1700000200000L));
        assertEquals("Detected: Alice(Temperature:37.5℃)", title(list, 1700000150000L));
        assertEquals("Missed doorbell call", title(list, 1700000050000L));

        View alarm = holder(list, 1700000200000L);
        MessagePicturesActivity pictures = open(() -> alarm.findViewById(R.id.smart_player).performClick());
        // The pictures screen gets the time in seconds: 1700000200000 ms / 1000 = 1700000200.
        assertEquals(1700000200L, pictures.getIntent().getLongExtra("time", 0));
        assertEquals(format(1700000200000L), text(pictures.getWindow().getDecorView(), R.id.tv_pictures_time));
        // Fetches the picture under key cid/seconds_1.jpg through OssHelper's signed URL; a 200
        // shows the store really holds it.
        HttpURLConnection picture = (HttpURLConnection) new URL(
                OssHelper.applySinger(0, LIVING + "/1700000200_1.jpg").toStringUrl()).openConnection();
        assertEquals(200, picture.getResponseCode());

        // the card in error is not played from; once it is fine again, "look" plays from it
        runner.server.sdCard(LIVING, 1, 0);
        // Waits until the app's device record has sdcard 1 before tapping look on the alarm row.
        AppRunner.waitFor(() -> JFGDevices.getInstance().getDeviceInfoByCid(LIVING).sdcard == 1, 5000);
        HistoryVideoActivity history = open(() -> alarm.findViewById(R.id.btn_look).performClick());
        // The history screen, unlike the pictures screen, gets the time in milliseconds.
        assertEquals(1700000200000L, history.getIntent().getLongExtra("time", 0));
    }

    /** G3: a panoramic camera's alarm picture opens in the panoramic viewer. */
    @Test
    public void panoramicPictureOpensInItsViewer() throws Exception {
        runner.server.alarm(PANORAMIC, 1);
        runner.logIn("live@example.com", "live1234");
        RecyclerView list = messages(PANORAMIC).findViewById(R.id.t02_list);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        layout(list);
        PanoramicActivity viewer = open(() -> list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.smart_player).performClick());
        // Here the extra named "time" carries a whole MsgData, whose cid is the panoramic
        // camera's.
        assertEquals(PANORAMIC, ((com.telberix.agreement.msgpack.bean.MsgData) viewer.getIntent().getSerializableExtra("time")).cid);
        assertTrue(text(viewer.getWindow().getDecorView(), R.id.tv_panoramic_index).startsWith("1/"));
    }

    /**
     * G4: a long press deletes a camera's row and messages; in the camera's list one selected
     * message, then all of them (doorbell calls and shares too) go.
     */
    @Test
    public void deletesACamerasRowThenSelectedThenAllMessages() throws Exception {
        runner.logIn();
        HomeActivity home = messagesTab(runner.launch(4000));
        RecyclerView rows = home.findViewById(R.id.msg_list);
        // A long press on DOOR's row asks a question; confirming removes both the row and DOOR's
        // messages on the server.
        row(rows, DOOR).performLongClick();
        confirm();
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals(0, runner.server.state().messageCounts(AppRunner.ACCOUNT, DOOR)[0]);

        T02MessageActivity t02 = open(() -> row(rows, LIVING).performClick());
        RecyclerView list = t02.findViewById(R.id.t02_list);
        // LIVING's 6 fixture messages.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 6, 5000);
        // Enters selection mode, so the next row tap selects instead of opening.
        t02.findViewById(R.id.ys_tb_right_text).performClick();
        layout(list);
        // Row 0 is the newest, the DP 603 message at 1700000260000, which the assertions below
        // expect to be gone.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(t02, R.id.delete);
        confirm();
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 5, 5000);
        assertFalse(runner.server.state().hasDp(LIVING, 603, 1700000260000L));
        assertEquals(5, runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0]);

        t02.findViewById(R.id.ys_tb_right_text).performClick();
        // click idles after each tap, because a second tap that comes too soon is dropped.
        click(t02, R.id.del_all_msg);
        click(t02, R.id.delete);
        confirm();
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(0, runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0]);
        assertEquals(View.VISIBLE, t02.findViewById(R.id.t02_empty).getVisibility());
        // After deleting, the screen sets RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(t02).getResultCode());
    }

    /** G5: a camera removed on another phone while its live view is open: notice, back to Home. */
    @Test
    public void removedCameraNoticeReturnsHome() throws Exception {
        runner.logIn();
        HomeActivity home = (HomeActivity) runner.launch(4000);
        RecyclerView cards = home.findViewById(R.id.video_list);
        AppRunner.waitFor(() -> cards.getAdapter().getItemCount() > 0, 5000);
        layout(cards);
        // Opens the live view of the first camera card.
        PlayerVideoActivity live = open(() -> cards.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.view_item).performClick());
        // String.valueOf takes the CIDINFO extra whatever type it holds.
        String cid = String.valueOf(live.getIntent().getExtras().get("CIDINFO"));
        // The card count is kept so the last assertion can expect exactly one card fewer.
        int cameras = cards.getAdapter().getItemCount();
        runner.server.unbindElsewhere(cid);
        // The notice arrives asynchronously from the server, so the latest dialog is polled until
        // it shows.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(live.getString(R.string.DELETE_DEVICE), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.notify_msg));
        confirm();
        // Only the live view closes; Home stays, and the camera is unbound on the server.
        assertTrue(live.isFinishing());
        assertFalse(home.isFinishing());
        assertFalse(runner.server.state().boundCids(AppRunner.ACCOUNT).contains(cid));
        AppRunner.waitFor(() -> cards.getAdapter().getItemCount() == cameras - 1, 5000);
    }

    /** The cid deleted is the long-pressed camera's even when the list was reloaded meanwhile. */
    @Test
    public void deleteConfirmedAfterReloadKeepsTheCamera() throws Exception {
        runner.logIn();
        HomeActivity home = messagesTab(runner.launch(4000));
        RecyclerView rows = home.findViewById(R.id.msg_list);
        // DOOR is at position 0 before the long press.
        assertEquals(DOOR, ((MessageAdapter) rows.getAdapter()).getList().get(0).cid);
        // The long press opens the question but does not confirm it yet.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A new LIVING alarm plus a forced reload moves LIVING to position 0 while the question is
        // open.
        runner.server.alarm(LIVING, 1);
        AlarmFragment tab = (AlarmFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlarmFragment).findFirst().get();
        tab.considerReloadMessageList();
        AppRunner.waitFor(() -> LIVING.equals(((MessageAdapter) rows.getAdapter()).getList().get(0).cid), 5000);
        // Confirming now must delete DOOR, the pressed camera, not whatever sits at position 0.
        confirm();
        AppRunner.waitFor(() -> runner.server.state().messageCounts(AppRunner.ACCOUNT, DOOR)[0] == 0, 5000);
        // LIVING keeps 6 fixture messages + 1 new alarm = 7.
        assertEquals(7, runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0]);
    }

    /** Row kinds by DP id; a face row shows the names, then the reading in °C or °F, red from 37.3 °C. */
    @Test
    public void rowKindsAndTemperatureTexts() throws Exception {
        // Only the item type per DP id is checked: 3 for 204 and 222, 2 for 219, 527 and 603, 1
        // for 401, 505, 526 and 545.
        for (int id : new int[]{204, 222}) assertEquals(3, new MessageMapper.DPHeader(id, 0, null).getItemType());
        for (int id : new int[]{219, 527, 603}) assertEquals(2, new MessageMapper.DPHeader(id, 0, null).getItemType());
        for (int id : new int[]{401, 505, 526, 545}) assertEquals(1, new MessageMapper.DPHeader(id, 0, null).getItemType());

        // A bare activity is enough as the context for the adapter, the views and the colors.
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<MessageMapper.DPHeader> rows = new ArrayList<>();
        // 37.3 is exactly where the title turns red; the second face has an empty name, which
        // shows as the stranger label.
        rows.add(face(1700000900000L, "Bob", 37.3f));
        rows.add(face(1700000800000L, "", 36.0f));
        MessageMapper.DevAccountShare share = new MessageMapper.DevAccountShare();
        share.account = "x@example.com";
        // A 603 row built from DevAccountShare, which shows as an ended share and has no picture
        // view.
        rows.add(new MessageMapper.DPHeader(603, 1700000700000L, new MessagePack().write(share)));
        MessageMapper.DPAlarm motion = new MessageMapper.DPAlarm();
        motion.objects = new int[]{1};
        rows.add(new MessageMapper.DPHeader(505, 1700000600000L, new MessagePack().write(motion)));
        MessageDetailsAdapter adapter = new MessageDetailsAdapter(new ArrayList<>(), "300000000009", 3);
        adapter.setLoadmoreCallback(() -> { });
        adapter.setData(rows, 0, false, activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        assertEquals("Detected: Bob(Temperature:37.3℃)", title(list, 1700000900000L));
        assertEquals(activity.getColor(R.color.red), color(list, 1700000900000L));
        assertEquals("Detected: Stranger(Temperature:36.0℃)", title(list, 1700000800000L));
        assertEquals(activity.getColor(R.color.light_green), color(list, 1700000800000L));
        assertEquals("Sharing with x@example.com ended", title(list, 1700000700000L));
        // findViewById returns null when the share row's layout has no smart_player.
        assertEquals(null, holder(list, 1700000700000L).findViewById(R.id.smart_player));
        // a row taken over from a red face row is not red
        BaseViewHolder reused = adapter.onCreateViewHolder(list, 1);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 3);
        assertEquals(activity.getColor(R.color.text_333333), ((TextView) reused.getView(R.id.tv_title)).getCurrentTextColor());

        // Fahrenheit: 37.3 × 9 / 5 + 32 = 99.14, shown as 99.1; 36.0 gives 96.8. The preference is
        // set back to false at the end so later tests see Celsius.
        PreferenceUtil.saveBoolean("temperature_fahrenheit", true);
        adapter.notifyDataSetChanged();
        assertEquals("Detected: Bob(Temperature:99.1℉)", title(list, 1700000900000L));
        assertEquals("Detected: Stranger(Temperature:96.8℉)", title(list, 1700000800000L));
        PreferenceUtil.saveBoolean("temperature_fahrenheit", false);
    }

    /** Select-all lights when every row is selected, by the button or by hand, and goes out with one row off. */
    @Test
    public void selectAllStateFollowsTheRows() throws Exception {
        runner.logIn();
        T02MessageActivity t02 = messages(LIVING);
        RecyclerView list = t02.findViewById(R.id.t02_list);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 6, 5000);
        TextView all = t02.findViewById(R.id.del_all_msg);
        int off = t02.getColor(R.color.del_all_message_unenable);
        t02.findViewById(R.id.ys_tb_right_text).performClick();
        // Delete stays disabled while nothing is selected.
        assertFalse(t02.findViewById(R.id.delete).isEnabled());
        click(t02, R.id.del_all_msg);
        assertTrue(t02.findViewById(R.id.delete).isEnabled());
        assertTrue(holder(list, 1700000050000L).findViewById(R.id.iv_select).isSelected());
        // Unselecting the newest row (the 603 message) turns select-all back to its off color.
        holder(list, 1700000260000L).performClick();
        assertEquals(off, all.getCurrentTextColor());
        // Deletes the other 5, so only the 603 message is left.
        click(t02, R.id.delete);
        confirm();
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(1, runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0]);
        assertTrue(runner.server.state().hasDp(LIVING, 603, 1700000260000L));

        t02.findViewById(R.id.ys_tb_right_text).performClick();
        // Selecting the one remaining row by hand selects every row, so select-all lights without
        // its button.
        holder(list, 1700000260000L).performClick();
        assertTrue(all.getCurrentTextColor() != off);
        click(t02, R.id.delete);
        confirm();
        AppRunner.waitFor(() -> runner.server.state().messageCounts(AppRunner.ACCOUNT, LIVING)[0] == 0, 5000);
    }

    // ---- helpers ----

    private HomeActivity messagesTab(Activity activity) throws Exception {
        HomeActivity home = (HomeActivity) activity;
        // tab_rb_2 is the Messages tab; the idle lets its fragment attach before the list is
        // looked up.
        home.findViewById(R.id.tab_rb_2).performClick();
        AppRunner.idle(200);
        RecyclerView list = home.findViewById(R.id.msg_list);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000);
        // Lays the list out so that row() finds bound holders.
        layout(list);
        return home;
    }

    private T02MessageActivity messages(String cid) throws Exception {
        RecyclerView list = messagesTab(runner.launch(4000)).findViewById(R.id.msg_list);
        return open(() -> row(list, cid).performClick());
    }

    private long unread(String cid) {
        // Index 1 of messageCounts is the unread count.
        return runner.server.state().messageCounts(AppRunner.ACCOUNT, cid)[1];
    }

    private static View row(RecyclerView list, String cid) {
        // Maps a cid to its adapter position through MessageAdapter's data, then to that
        // position's holder; RecyclerView returns no holder for a position not laid out, so
        // callers lay out first.
        List<com.telberix.agreement.msgpack.bean.MsgData> data = ((MessageAdapter) list.getAdapter()).getList();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).cid.equals(cid)) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row for " + cid);
    }

    /** The message row showing that version's time. */
    private static View holder(RecyclerView list, long version) {
        // Compares each bound child's tv_time text with the version formatted the same way as
        // format().
        String time = format(version);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (time.equals(text(list.getChildAt(i), R.id.tv_time))) return list.getChildAt(i);
        }
        throw new AssertionError("no row at " + time);
    }

    private static String title(RecyclerView list, long version) {
        return text(holder(list, version), R.id.tv_title);
    }

    private static String format(long ms) {
        // Formats in the JVM's default time zone and locale, the pattern the rows' time texts are
        // matched against.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static int color(RecyclerView list, long version) {
        return ((TextView) holder(list, version).findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    /** A face message (DP 526): [time, region, [[name, temperature]]]. */
    private static MessageMapper.DPHeader face(long version, String name, float temperature) throws Exception {
        BufferPacker p = new MessagePack().createBufferPacker();
        // Builds the payload as [version / 1000, 0, [[name, temperature]]], e.g. 1700000900000
        // gives 1700000900 for the first element.
        p.writeArrayBegin(3).write(version / 1000).write(0).writeArrayBegin(1).writeArrayBegin(2)
                .write(name).write(temperature).writeArrayEnd().writeArrayEnd().writeArrayEnd();
        return new MessageMapper.DPHeader(526, version, p.toByteArray());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough for every row to be bound. */
    private static void layout(RecyclerView list) {
        // An exact 720 × 20000 size, tall enough that every row in these tests (at most 22) is
        // laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

    /** A tap, then the main looper runs (ButterKnife drops a second tap until it has). */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppRunner.idle(100);
    }

    /** Taps the positive button of the question shown last. */
    private static void confirm() throws Exception {
        // Idles first so a dialog posted by the previous tap is showing.
        AppRunner.idle(100);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back, skipping closed ones and those without a positive
        // button, and taps only the first match.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.notify_pos) != null) {
                shown.get(i).findViewById(R.id.notify_pos).performClick();
                AppRunner.idle(200);
                return;
            }
        }
        throw new AssertionError("no question shown");
    }

    /** Runs the action and follows the activity it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Runnable action) throws Exception {
        // Counts the activities reached so far; the first one reached after the action is the
        // result.
        int before = runner.reached.size();
        action.run();
        // Runs the app 100 ms at a time, at most 50 times (about 5 s), until a new activity is
        // reached.
        for (int i = 0; i < 50 && runner.reached.size() == before; i++) {
            runner.run(100);
        }
        assertTrue("nothing opened", runner.reached.size() > before);
        // A further second lets the new activity finish starting before it is returned.
        runner.run(1000);
        return (T) runner.reached.get(before);
    }
}
