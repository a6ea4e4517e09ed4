package com.prinono.netcam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.P2PMgt;
import com.prinono.netcam.AppRunner;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.cloud.CloudVideoPlayerActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.util.HistoryVideoData;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgTimeData;
import com.telberix.agreement.msgpack.request.HistoryBitRsp;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.ys.module.adapter.base.BaseRecylerAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.ApCameraStub;

/** SD-card jobs (E1, E2, E8): recordings through the cloud server and on the camera's hotspot. */
// The app's singletons keep the process's first Application, so one logged-in story holds the
// jobs and runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    private static final String CAM = "290000000001";
    private AppRunner runner;

    @After
    public void stopServer() {
        if (runner != null) runner.stop();
    }

    /** The newest command of that number the hotspot camera got. */
    private static JSONObject sent(int cmd) {
        JSONObject last = new JSONObject();
        for (JSONObject c : ApCameraStub.commands()) {
            if (c.optInt("cmd") == cmd) last = c;
        }
        return last;
    }

    @Test
    public void sdCardJobs() throws Exception {
        runner = new AppRunner().start(0);
        runner.logIn();
        // the phone has also joined a camera's own hotspot
        System.setProperty("ap.camera", "stubs/ap-camera.json");
        // its SD card holds five minutes recorded an hour before it is read; the newest day's first
        // of them plays (after midnight, the first of the new day)
        long recorded = (System.currentTimeMillis() / 1000 - 3600) / 60 * 60;
        long first = Math.max(recorded, Instant.ofEpochSecond(recorded + 240).atZone(ZoneId.systemDefault())
                .truncatedTo(ChronoUnit.DAYS).toEpochSecond());
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) runner.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = ApCameraStub.settings().getString("ssid");
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(hotspot.SSID);
        shadowOf(wifi).setConnectionInfo(joined);
        HomeActivity home = (HomeActivity) runner.launch(4000);
        RecyclerView list = home.findViewById(R.id.video_list);
        List<MsgCidData> devs = ((BaseRecylerAdapter<MsgCidData, ?>) list.getAdapter()).getList();
        int pos = -1;
        for (int i = 0; i < devs.size(); i++) {
            if (devs.get(i).cid.equals(CAM)) pos = i;
        }
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);

        // E1: the card's SD entry shows the newest day's recordings and plays the first
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ll_sd_info).performClick();
        HistoryVideoActivity history = (HistoryVideoActivity) runner.run(2000);
        HistoryWheelView wheel = history.findViewById(R.id.history_wheel);
        AppRunner.waitFor(() -> runner.server.state().playingFrom(CAM) != 0, 15_000);
        long from = runner.server.state().playingFrom(CAM);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(from * 1000)),
                ((TextView) history.findViewById(R.id.history_date)).getText().toString());
        // scrolling the timeline plays from the time under the centre (in the day's first minute,
        // which may be all of the day that one recording holds)
        wheel.snapScrollToPosition((from + 30) * 1000, false);
        AppRunner.waitFor(() -> runner.server.state().playingFrom(CAM) == from + 30, 10_000);
        history.finish();

        // E1 on the hotspot: the camera's own recordings, played from the first minute
        TextView apStatus = home.findViewById(R.id.ap_tv_status);
        AppRunner.waitFor(() -> home.getString(R.string.online).contentEquals(apStatus.getText()), 10_000);
        home.findViewById(R.id.lay_ap_device).performClick();
        PlayerVideoActivity live = (PlayerVideoActivity) runner.run(3000);
        live.findViewById(R.id.laySD).performClick();
        HistoryVideoActivity apHistory = (HistoryVideoActivity) runner.run(2000);
        AppRunner.waitFor(() -> sent(1011).optLong("recordplaytime") == first, 10_000);

        // E2: download the minute under the centre line, then find it in the downloads
        apHistory.findViewById(R.id.history_download).performClick();
        File saved = new File(PathGetter.getSDDownloadPath("s" + P2PMgt.apDevice.cid), first + ".mp4");
        AppRunner.waitFor(saved::exists, 10_000);
        apHistory.findViewById(R.id.history_download_list).performClick();
        HistoryDownloadActivity downloads = (HistoryDownloadActivity) runner.run(1000);
        ListView files = downloads.findViewById(R.id.list);
        shadowOf(files).populateItems();
        assertEquals(1, files.getAdapter().getCount());
        // a tap opens the file in a video viewer through the app's file provider
        shadowOf(files).performItemClick(0);
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.prinono.netcam.fileprovider", view.getData().getAuthority());

        // E8: the downloaded file plays in the app's player
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        Robolectric.buildActivity(CloudVideoPlayerActivity.class, new Intent(downloads, CloudVideoPlayerActivity.class)
                .putExtra("video_type", 2).putExtra("path", saved.getPath()).putExtra("name", saved.getName())).setup();
        AppRunner.waitFor(() -> played.contains(DataSource.toDataSource(saved.getPath())), 10_000);

        // E2: select it in edit mode and delete it
        downloads.findViewById(R.id.ys_tb_right_text).performClick();
        shadowOf(files).performItemClick(0);
        downloads.findViewById(R.id.cloud_video_delete).performClick();
        assertTrue(!saved.exists());
        assertEquals(0, files.getAdapter().getCount());
    }

    @Test
    public void sdRecordingBitmapsListTheRecordedMinutes() {
        long base = 1797422400L;
        HistoryBitRsp.Unit first = new HistoryBitRsp.Unit();
        first.video = 0b101;
        first.mode = 0b100;
        HistoryBitRsp.Unit second = new HistoryBitRsp.Unit();
        second.video = 0b1;
        HistoryBitRsp rsp = new HistoryBitRsp();
        rsp.dataMap = Collections.singletonMap((int) base, Arrays.asList(first, second));
        HistoryVideoData data = HistoryVideoData.getInstance();
        data.clear();
        data.parseBit(rsp);
        List<MsgTimeData> minutes = data.getDateList(new SimpleDateFormat("yyyy-MM-dd").format(new Date(base * 1000)));
        assertEquals(3, minutes.size());
        assertEquals(base, minutes.get(0).begin);
        assertEquals(base + 120, minutes.get(1).begin);
        assertEquals(1, minutes.get(1).mode);
        assertEquals(base + 480, minutes.get(2).begin);
        assertEquals(60, minutes.get(2).duration);
    }
}

