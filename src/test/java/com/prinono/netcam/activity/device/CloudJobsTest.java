package com.prinono.netcam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.CloudInfoActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.cloud.CloudVideoDownloadActivity;
import com.prinono.netcam.activity.device.cloud.CloudVideoPlayerActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.activity.message.T02MessageActivity;
import com.prinono.netcam.activity.message.adapter.MessageAdapter;
import com.prinono.netcam.util.DownloaderWrapper;
import com.prinono.netcam.util.GsonUtils;
import com.prinono.netcam.util.ResolveM3u8Utils;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.liteOrm.entity.VideoDownloadItem;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.msgpack.cloudmsg.ApiResultV2;
import com.telberix.agreement.msgpack.cloudmsg.ApiVideoData;
import com.telberix.agreement.msgpack.cloudmsg.ApiVideoList;
import com.telberix.agreement.msgpack.cloudmsg.CloudGetVideoDasRx;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.oss.Oss;
import com.ys.module.adapter.base.BaseRecylerAdapter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import stubserver.CloudStorageStub;

/** Cloud-storage jobs (E3-E7, I3) from the Devices tab, against the cloud-storage stand-in. */
// Oss and the download stores keep the process's first Application, so one logged-in story holds
// the jobs and runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private static final String CAM = "290000000001";
    private static final String UNPAID_CAM = "140000000002";
    private static final long DAY = 24 * 3600L;
    private AppRunner runner;
    private CloudStorageStub storage;

    /** The stand-ins, and the seeded account logged in. */
    private void startServers() throws Exception {
        runner = new AppRunner().start(0);
        storage = new CloudStorageStub(runner.server.state());
        listen(() -> storage.start(80));
        runner.logIn();
    }

    private interface Bind<T> {
        T bind() throws IOException;
    }

    /** Binds port 80, waiting while another test process holds it. */
    private static <T> T listen(Bind<T> bind) throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(500)) {
            try {
                return bind.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @After
    public void stopServers() {
        if (runner == null) return;
        storage.stop();
        runner.stop();
    }

    private HomeActivity home;

    /** Home, then a tap on the camera card's cloud entry; returns the screen it opens. */
    private <T> T openCloud(String cid, Class<T> screen) throws Exception {
        if (home == null) home = (HomeActivity) runner.launch(4000);
        RecyclerView list = home.findViewById(R.id.video_list);
        List<MsgCidData> devs = ((BaseRecylerAdapter<MsgCidData, ?>) list.getAdapter()).getList();
        int pos = -1;
        for (int i = 0; i < devs.size(); i++) {
            if (devs.get(i).cid.equals(cid)) pos = i;
        }
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        return follow(() -> row.findViewById(R.id.rl_cloud_info).performClick(), screen);
    }

    /** Runs the action; returns the screen it opens. */
    private <T> T follow(Runnable action, Class<T> screen) throws Exception {
        int count = runner.reached.size();
        action.run();
        for (long end = System.currentTimeMillis() + 20_000; runner.reached.size() == count || !screen.isInstance(runner.last()); ) {
            assertTrue("no " + screen.getSimpleName(), System.currentTimeMillis() < end);
            runner.run(200);
        }
        return screen.cast(runner.last());
    }

    /** The stand-in's segment begins (ms) on the local day of the newest one. */
    private List<Long> newestDay() {
        List<Long> all = storage.state().segmentBegins(CAM);
        return dayOf(all.get(all.size() - 1));
    }

    /** The stand-in's segment begins (ms) on the local day of time (ms). */
    private List<Long> dayOf(long time) {
        List<Long> all = storage.state().segmentBegins(CAM);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<Long> day = new ArrayList<>();
        for (long t : all) {
            if (t >= c.getTimeInMillis() && t < c.getTimeInMillis() + DAY * 1000) day.add(t);
        }
        return day;
    }

    private static List<Long> begins(List<CloudVideo> videos) {
        List<Long> list = new ArrayList<>();
        for (CloudVideo v : videos) list.add(v.begin);
        return list;
    }

    private WebPlayerNewActivity openPlayer() throws Exception {
        WebPlayerNewActivity player = openCloud(CAM, WebPlayerNewActivity.class);
        AppRunner.waitFor(() -> !player.list.isEmpty(), 20_000);
        return player;
    }

    /** Fetches url from the stand-ins; returns the status and the body. */
    private static String get(String url) throws Exception {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.code() + " " + r.body().string();
        }
    }

    /** Waits for the web page the app opens; returns what the stand-in serves there. */
    private String pageOpened() throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !(runner.last() instanceof WebViewActivity); ) {
            assertTrue("no web page", System.currentTimeMillis() < end);
            runner.run(200);
        }
        WebView web = runner.last().findViewById(R.id.web_view);
        return get(shadowOf(web).getLastLoadedUrl());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notify_msg)).getText().toString();
    }

    /**
     * Play a camera's cloud video, download a range and play the download, delete a range, an
     * alarm's clip, the renew reminder, the purchase page of an unpaid camera, the AI-service
     * login, and the cloud entry while the service is down.
     */
    @Test
    public void cloudStorageJobs() throws Exception {
        startServers();
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        storage.state().setPaid(CAM, 1, System.currentTimeMillis() / 1000 + 20 * DAY);
        long begin = (System.currentTimeMillis() - 20 * 60_000L) / 10_000 * 10_000;
        storage.state().addRecording(CAM, begin, 30, 10);

        // E3: the newest day's recordings on the timeline; play starts the day's play list
        WebPlayerNewActivity player = openPlayer();
        assertEquals(newestDay(), begins(player.list));
        assertEquals(View.GONE, player.tvLoadFail.getVisibility());
        player.imgPlay.setChecked(true);
        runner.run(500);
        assertEquals(DataSource.toDataSource(player.httpPrefix + "index.m3u8"), played.get(played.size() - 1));
        assertEquals(View.GONE, player.proLoad.getVisibility());
        player.imgPlay.setChecked(false);

        // E4: download the two minutes around the first recording, then play the download
        player.layDownload.performClick();
        player.layDownDel.performClick();
        // the phone is on mobile data: the user agrees to download anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        CloudVideoDownloadActivity downloads = (CloudVideoDownloadActivity) runner.run(2000);
        List<VideoDownloadItem> items = DownloaderWrapper.getDownloadItems(CAM);
        assertEquals(1, items.size());
        // the range takes the recordings that end inside it: the six of the first recording
        assertEquals(begins(player.list).subList(0, 6).toString(), GsonUtils.getList(items.get(0).videoFragments).toString());
        File merged = new File(DownloaderWrapper.getCloudVideoDownloadPath(items.get(0)));
        AppRunner.waitFor(merged::exists, 20_000);
        runner.run(1500);
        RecyclerView rows = downloads.findViewById(R.id.rv_cloud_download);
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(downloads.getString(R.string.cloud_download_done), ((TextView) row.findViewById(R.id.tv_download_state)).getText().toString());
        row.performClick();
        runner.run(1000);
        assertTrue(runner.last() instanceof CloudVideoPlayerActivity);
        AppRunner.waitFor(() -> played.get(played.size() - 1).equals(DataSource.toDataSource(merged.getPath())), 10_000);

        // E5: delete the two minutes around the first recording
        List<Long> before = newestDay();
        player.layDel.performClick();
        player.layDownDel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        AppRunner.waitFor(() -> newestDay().size() < before.size(), 10_000);
        List<Long> after = newestDay();
        AppRunner.waitFor(() -> begins(player.list).equals(after), 10_000);

        // E3: the calendar marks the days with video; a tap on the older one shows its video
        player.layDate.performClick();
        assertEquals(View.VISIBLE, player.layCalenBg.getVisibility());
        Calendar older = Calendar.getInstance();
        older.setTimeInMillis(storage.state().segmentBegins(CAM).get(0));
        Calendar month = (Calendar) older.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        if (month.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            player.calenImgLeft.performClick();
            runner.run(200);
        }
        player.calenVP.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        player.calenVP.layout(0, 0, 700, 800);
        RecyclerView pages = (RecyclerView) player.calenVP.getChildAt(0);
        View page = pages.getLayoutManager().findViewByPosition(player.calenVP.getCurrentItem());
        int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + older.get(Calendar.DAY_OF_MONTH) - 1;
        // a day's cell: 7 columns, rows under the week-day row, at most 44 dp high
        float side = Math.min(44 * page.getResources().getDisplayMetrics().density, page.getWidth() / 7f);
        float x = page.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = side * (cell / 7 + 1.5f);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        List<Long> olderDay = dayOf(older.getTimeInMillis());
        AppRunner.waitFor(() -> begins(player.list).equals(olderDay), 10_000);
        assertEquals(View.GONE, player.layCalenBg.getVisibility());

        // E7: the alarm's clip from the camera's messages (its plan is open): the recording that
        // holds the alarm, fetched and joined into one file, which then plays
        storage.state().addRecording(CAM, (System.currentTimeMillis() - 60_000) / 10_000 * 10_000, 30, 10);
        runner.server.alarm(CAM, 1);
        home.findViewById(R.id.tab_rb_2).performClick();
        AppRunner.idle(200);
        RecyclerView cams = home.findViewById(R.id.msg_list);
        AppRunner.waitFor(() -> cams.getAdapter().getItemCount() > 0, 10_000);
        cams.measure(1000, 4000);
        cams.layout(0, 0, 1000, 4000);
        List<MsgData> summary = ((MessageAdapter) cams.getAdapter()).getList();
        int camRow = IntStream.range(0, summary.size()).filter(i -> summary.get(i).cid.equals(CAM)).findFirst().getAsInt();
        RecyclerView alarms = follow(() -> cams.findViewHolderForAdapterPosition(camRow).itemView.performClick(),
                T02MessageActivity.class).findViewById(R.id.t02_list);
        AppRunner.waitFor(() -> alarms.getAdapter().getItemCount() > 0, 10_000);
        alarms.measure(1000, 4000);
        alarms.layout(0, 0, 1000, 4000);
        ArrayList<View> play = new ArrayList<>();
        alarms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smart_player)
                .findViewsWithText(play, "play", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, play.size());
        CloudVideoPlayerActivity clip = follow(() -> play.get(0).performClick(), CloudVideoPlayerActivity.class);
        long alarm = clip.getIntent().getLongExtra("time", 0);
        File cached = new File(PathGetter.getVideoPath() + CAM + "_" + alarm + ".mp4");
        AppRunner.waitFor(() -> played.get(played.size() - 1).equals(DataSource.toDataSource(cached.getPath())), 20_000);
        // the recording's 30 segments of four 188-byte packets each
        assertEquals(30 * 4 * 188, cached.length());

        // E6: two and a half days left: the renew reminder, once a day, leads to the price page
        storage.state().setPaid(CAM, 1, System.currentTimeMillis() / 1000 + 5 * DAY / 2);
        int dialogs = ShadowDialog.getShownDialogs().size();
        WebPlayerNewActivity reminded = openCloud(CAM, WebPlayerNewActivity.class);
        AppRunner.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs, 10_000);
        assertEquals(reminded.getString(R.string.Cloud_Expire), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.notify_pos).performClick();
        assertTrue(pageOpened().contains("Camera: Living room (" + CAM + ")"));
        int shown = ShadowDialog.getShownDialogs().size();
        openPlayer();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // E6: an unpaid camera's cloud entry shows it is not bought and leads to the price page
        CloudInfoActivity info = openCloud(UNPAID_CAM, CloudInfoActivity.class);
        View buy = info.findViewById(R.id.btn_cloud_action);
        AppRunner.waitFor(() -> buy.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(info.getString(R.string.Cloud_Not_purchased), ((TextView) info.findViewById(R.id.tv_cloud_state)).getText().toString());
        buy.performClick();
        assertTrue(pageOpened().contains("Camera: Front door (" + UNPAID_CAM + ")"));

        // I3: the AI-service login for the product pages; the Alexa page then knows the account
        Oss.get().getToken();
        AppRunner.waitFor(() -> Oss.get().alexaToken != null, 10_000);
        assertTrue(get(HtmlUrlGetter.getAlexaPageUrl(info)).contains("Your account is ready to link."));

        // the cloud-storage service cannot be reached: the cloud entry opens the state page,
        // which tells that it could not be read
        storage.stop();
        ServerSocket down = listen(() -> new ServerSocket(80, 50, InetAddress.getByName(CloudStorageStub.ADDRESS)));
        new Thread(() -> {
            while (true) {
                try {
                    down.accept().close();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        Oss.get().exit();
        CloudInfoActivity failed = openCloud(CAM, CloudInfoActivity.class);
        AppRunner.waitFor(() -> failed.findViewById(R.id.tv_cloud_load_fail).getVisibility() == View.VISIBLE, 10_000);
        down.close();
    }

    @Test
    public void playListsParseIntoTimedSegments() {
        List<CloudVideo> videos = ResolveM3u8Utils.parseM3U8String("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                + "#EXTINF:10.0,\n1797422740000.ts\n#EXTINF:4.5,\n1797422750000.ts\n#EXT-X-ENDLIST\n");
        assertEquals(2, videos.size());
        assertEquals(1797422750000L, videos.get(1).begin);
        assertEquals(4.5, videos.get(1).duration, 0);
        assertEquals("1797422750000.ts", videos.get(1).url);
        assertTrue(ResolveM3u8Utils.parseM3U8String("#EXTM3U\n#EXT-X-ENDLIST\n").isEmpty());
    }

    @Test
    public void daysWithVideoIncludeTheDayARecordingRunsInto() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(2026, Calendar.DECEMBER, 18, 0, 0, 0);
        long at = midnight.getTimeInMillis() / 1000 * 1000;
        ApiVideoData video = new ApiVideoData();
        video.setTimeSlot(Arrays.asList(String.valueOf(at - 60_000), String.valueOf(at + 60_000)));
        ApiResultV2<ApiVideoList> reply = new ApiResultV2<>();
        reply.code = 200;
        reply.data = new ApiVideoList();
        reply.data.setList(Collections.singletonList(video));
        List<Oss.VideoDay> days = CloudGetVideoDasRx.convertReceiveMsg(reply, at / 1000 - DAY, at / 1000 + DAY).data;
        assertEquals(3, days.size());
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(days.get(0).exist, days.get(1).exist, days.get(2).exist));
    }

    @Test
    public void playerLinkOfAnUnknownCameraNamesItsCamera() {
        MsgCidData dev = WebPalyerHelper.getDateFromIntent(new Intent().putExtra("url", "play?alias=Gate&os=x&sn=1234"));
        assertEquals("1234", dev.cid);
        assertEquals(0, dev.os);
        assertEquals("Gate", dev.alias);
    }

    @Test
    public void onlyAnOpenUnexpiredPlanNeedsNoPayment() {
        Oss oss = Oss.get();
        long now = System.currentTimeMillis() / 1000;
        CloudStatus open = new CloudStatus(2);
        open.expire_time = now + DAY;
        CloudStatus ran = new CloudStatus(2);
        ran.expire_time = now - 1;
        oss.ossStatusMap.put("a", open);
        oss.ossStatusMap.put("b", ran);
        oss.ossStatusMap.put("c", new CloudStatus(1));
        assertEquals(false, oss.isOssNeedPayFromCache("a"));
        assertEquals(true, oss.isOssNeedPayFromCache("b"));
        assertEquals(true, oss.isOssNeedPayFromCache("c"));
        assertEquals(true, oss.isOssNeedPayFromCache("unknown"));
    }
}
