/*
 * Plays back a camera's SD-card recordings on a time wheel, one recorded day at a time. loadDays
 * gets the recorded days, either over the server or on the hotspot through P2PMgt's delegate.
 * showDays picks the opening day, loadDay fetches that day's bitmap when needed, and showDay
 * merges its minutes into the segments the wheel draws before playing from the chosen time. play
 * and stopPlay drive the stream, and handleMsg turns peer-link events into rendering and wheel
 * movement; the playing, rendering, peerConnected, pendingPlay and callId flags carry state
 * between them. HistoryVideoData is the shared store that all parsed recordings pass through.
 */
package com.prinono.netcam.activity.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylan.publicApi.JniPlay;
import com.drabeto.P2PMgt;
import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgTimeData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.HistoryBitRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.rxUtils.RxBus;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.APPContants;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.PlayerTimeSelectDialog;
import com.prinono.netcam.util.DateFormatSyncUtils;
import com.prinono.netcam.util.HistoryVideoData;
import com.prinono.netcam.util.PlayUtils;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.px.DensityUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays back the recordings on a camera's SD card. Extras: "CIDINFO" the device (MsgCidData),
 * "isAPLive" true when the phone is on the camera's own hotspot, "device_width"/"device_height"
 * the video size (0 when unknown), "time" a moment to open at (seconds or ms).
 * <p>
 * Through the server the camera is asked with universal messages addressed to its cid:
 * UNIVERSAL_HISTORY_LIST (data: packed [start, end] in Unix seconds) answers a packed
 * HistoryBitRsp, read by HistoryVideoData.parseBit; UNIVERSAL_HISTORY_PLAY (data: packed Unix
 * seconds, 0 to stop) makes it stream that recording over the peer link (PlayUtils). On the
 * hotspot the same goes over P2PMgt: record days (cmd 1010 search_way 1), one day's bitmap
 * (search_way 0, HistoryVideoData.parseBitAp), play and seek (1011, 1019), and downloading a
 * minute (1012) into the folder HistoryDownloadActivity lists.
 * <p>
 * APPContants.isHistory is set while this screen exists; the live screen waits for it.
 */
public class HistoryVideoActivity extends BaseSessionActivity implements HistoryWheelView.HistoryListener, View.OnClickListener {
    public static final int UNIVERSAL_HISTORY_LIST = 4;
    public static final int UNIVERSAL_HISTORY_PLAY = 5;
    /** Days of recordings asked for through the server. */
    private static final int HISTORY_DAYS = 30;
    /**
     * How long to wait for a list reply before showing the retryable failure state, on both the
     * server and the hotspot path.
     */
    private static final long REPLY_TIMEOUT_SECONDS = 15;
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private TitleBar tb_title;
    private FrameLayout videoLayout;
    private TextureView textureView;
    private ProgressBar pbLoading;
    private TextView tvState;
    private ImageView imgPlay;
    private TextView tvDate;
    private View imgPrevDay;
    private View imgNextDay;
    private HistoryWheelView wheel;

    private MsgCidData dev;
    private boolean isAPLive;
    private int devWidth;
    private int devHeight;
    /** The moment to open at, seconds; 0 for none. */
    private long openTime;

    private final ArrayList<Long> days = new ArrayList<>();
    /**
     * Index into days of the day on screen; it stays -1 until a day has been shown, which stops
     * showDay from running early.
     */
    private int dayIndex = -1;
    /**
     * Merged recording runs of the day on screen, with begin in ms and duration in seconds; the
     * wheel's adapter reads this list directly.
     */
    private final ArrayList<CloudVideo> segments = new ArrayList<>();
    private HistoryWheelView.HistoryDataAdapter adapter;
    private PlayerTimeSelectDialog timeSelectDialog;

    /** Time being played, ms; 0 before anything played. */
    private long playTime;
    private boolean playing;
    /**
     * Becomes true on the first resolution report, once the texture is being drawn; snapshots and
     * advancing the wheel wait for it.
     */
    private boolean rendering;
    /**
     * Server path only: whether the peer link has reported ready, and whether a play request is
     * waiting for it.
     */
    private boolean peerConnected;
    private boolean pendingPlay;
    /**
     * Hotspot playback session id; 0 means no session, so the next play starts one instead of
     * seeking.
     */
    private int callId;
    private Disposable listDisposable;
    /** Name the camera gave the file being downloaded (hotspot only). */
    private String downloadName;
    /**
     * Decides what a tap on the state text does: reload the day list after a list failure, or
     * retry playing after a playback failure or an empty day.
     */
    private boolean stateRetriesList;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_history_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so the flag holds for the whole life of this screen, including the base
        // class's creation steps; onDestroy clears it.
        APPContants.isHistory = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        tb_title = findViewById(R.id.tb_title);
        videoLayout = findViewById(R.id.history_video_layout);
        textureView = findViewById(R.id.history_texture);
        pbLoading = findViewById(R.id.history_loading);
        tvState = findViewById(R.id.history_state);
        imgPlay = findViewById(R.id.history_play);
        tvDate = findViewById(R.id.history_date);
        imgPrevDay = findViewById(R.id.history_prev_day);
        imgNextDay = findViewById(R.id.history_next_day);
        wheel = findViewById(R.id.history_wheel);
        tb_title.setCallback(v -> finish());

        Intent intent = getIntent();
        dev = (MsgCidData) intent.getSerializableExtra("CIDINFO");
        if (dev == null) {
            LogUtils.e(TAG + " no device");
            finish();
            return;
        }
        // The device list passes isAPLive as an int 0, the live screen as a boolean.
        Object apLive = intent.getExtras() == null ? null : intent.getExtras().get("isAPLive");
        // Anything other than a Boolean true, including the int 0 or a missing extra, means server
        // mode.
        isAPLive = apLive instanceof Boolean && (Boolean) apLive;
        devWidth = intent.getIntExtra("device_width", 0);
        devHeight = intent.getIntExtra("device_height", 0);
        long time = intent.getLongExtra("time", 0);
        // A value with more than 11 digits is read as milliseconds: a 13-digit value is divided by
        // 1000, and a 10-digit one is kept as seconds.
        openTime = String.valueOf(time).length() > 11 ? time / 1000 : time;

        tb_title.setTitle(dev.getFinalAlias());
        sizeVideo();

        adapter = new HistoryWheelView.HistoryDataAdapter() {
            @Override
            public Collection<CloudVideo> getDataSet() {
                return segments;
            }
        };
        adapter.setPrecision(360);
        adapter.setPrecisionInterval(6);
        wheel.setDataAdapter(adapter);
        wheel.setHistoryListener(this);

        imgPlay.setOnClickListener(this);
        tvState.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        imgPrevDay.setOnClickListener(this);
        imgNextDay.setOnClickListener(this);
        findViewById(R.id.history_snapshot).setOnClickListener(this);
        View download = findViewById(R.id.history_download);
        View downloadList = findViewById(R.id.history_download_list);
        download.setOnClickListener(this);
        downloadList.setOnClickListener(this);
        // Downloading is offered only on the hotspot, where P2PMgt can fetch a minute from the
        // card.
        download.setVisibility(isAPLive ? View.VISIBLE : View.GONE);
        downloadList.setVisibility(isAPLive ? View.VISIBLE : View.GONE);

        // Clears the shared store so days and bitmaps from an earlier visit are not shown for this
        // camera.
        HistoryVideoData.getInstance().clear();
        loadDays();
    }

    private void sizeVideo() {
        int width = DensityUtil.getScreenWidth(this);
        // Height follows the video's aspect ratio, or 16:9 when the size is unknown. A
        // 1080-pixel-wide screen with a 1920x1080 video gives 1080*1080/1920 = 607, the same as
        // 1080*9/16.
        int height = devWidth > 0 && devHeight > 0 ? width * devHeight / devWidth : width * 9 / 16;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        params.height = height;
        videoLayout.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isAPLive) {
            // P2PMgt holds a single delegate; setting it on every start sends hotspot replies here
            // again after returning to this screen.
            P2PMgt.getInstance().setDelegate(apDelegate);
        }
        // Resumes where onStop stopped playback, provided something has played and the day still
        // has recordings.
        if (playTime > 0 && !playing && !segments.isEmpty()) {
            play(playTime);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here also ends the peer link or the hotspot session, which onStart rebuilds
        // through play.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listDisposable != null) listDisposable.dispose();
        if (isAPLive) P2PMgt.getInstance().setDelegate(null);
        APPContants.isHistory = false;
    }

    // ---- recording list ----

    private void showState(int textRes, boolean retryList) {
        // Replaces the loading and play controls with a message; retryList decides what a tap on
        // that message does (see onClick).
        pbLoading.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        tvState.setText(textRes);
        tvState.setVisibility(View.VISIBLE);
        stateRetriesList = retryList;
    }

    private void loadDays() {
        tvState.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        if (isAPLive) {
            P2PMgt.getInstance().setDelegate(apDelegate);
            // search_way 1 asks for the days that have recordings; the answer arrives in
            // apDelegate.mgtSDVideosResult, which calls showDays.
            P2PMgt.getInstance().getRecordVideoSList(1, 0, zoneOffset());
            if (listDisposable != null) listDisposable.dispose();
            // The timer reports failure only when no day has arrived, so a successful reply that
            // came in time is not overwritten.
            listDisposable = Observable.timer(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        if (days.isEmpty()) showState(R.string.history_load_fail, true);
                    });
            return;
        }
        long end = System.currentTimeMillis() / 1000;
        // Runs from local midnight 29 days back until now, which is 30 calendar days including
        // today: today's midnight minus 29*86400 seconds.
        long start = dayStart(end) - (HISTORY_DAYS - 1) * 24 * 3600L;
        final UniversalMsg.Request request;
        try {
            request = new UniversalMsg.Request("", dev.cid, DPManager.getRandomSeq(),
                    UNIVERSAL_HISTORY_LIST, MsgPackUtils.pack(new long[]{start, end}));
        } catch (IOException e) {
            LogUtils.e(TAG + " cannot pack the list request: " + e.getMessage());
            showState(R.string.history_load_fail, true);
            return;
        }
        if (listDisposable != null) listDisposable.dispose();
        // subscribed before sending, so a quick answer is not missed
        listDisposable = RxBus.get().toObservable(DP.MHeader.class)
                .filter(header -> header.seq == request.seq && header.mId == UniversalMsg.ID_RESPONE)
                .firstElement()
                .timeout(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .map(header -> {
                    // Parsing runs before observeOn, on whichever thread delivers the reply; an
                    // unpack error or the timeout ends in the error branch with a retryable state.
                    UniversalMsg.Respone respone = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                    HistoryBitRsp rsp = MsgPackUtils.unpack(respone.rsp, HistoryBitRsp.class);
                    HistoryVideoData.getInstance().parseBit(rsp);
                    // The same bitmap also gives the day list, so one reply fills both the per-day
                    // minutes and the days.
                    HistoryVideoData.getInstance().setDateList(recordedDays(rsp));
                    return rsp;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> showDays(), error -> {
                    LogUtils.e(TAG + " no recording list: " + error);
                    showState(R.string.history_load_fail, true);
                });
        addDisposable(listDisposable);
        // Sent only after the subscription exists; the seq ties the reply to this request.
        JniPlay.kx_sendBytes(request.toBytes());
    }

    /**
     * Local midnights (seconds) of the days on which the bitmap marks a recorded minute.
     */
    private static ArrayList<Integer> recordedDays(HistoryBitRsp rsp) {
        // The TreeSet drops the duplicate midnights that the many minutes of one day produce and
        // keeps them in ascending order.
        TreeSet<Integer> set = new TreeSet<>();
        if (rsp.dataMap != null) {
            for (Integer base : rsp.dataMap.keySet()) {
                List<HistoryBitRsp.Unit> units = rsp.dataMap.get(base);
                if (units == null) continue;
                for (int i = 0; i < units.size(); i++) {
                    HistoryBitRsp.Unit unit = units.get(i);
                    // Each unit covers 8 minutes starting at base + 480*i seconds, and bit k marks
                    // minute k. With i = 2 and k = 3 the minute starts at base + 960 + 180 = base
                    // + 1140.
                    for (int k = 0; unit != null && k < 8; k++) {
                        if ((unit.video >> k & 1) == 1) {
                            set.add((int) dayStart(base + 480L * i + 60L * k));
                        }
                    }
                }
            }
        }
        return new ArrayList<>(set);
    }

    private static long dayStart(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Midnight is taken in the phone's default time zone.
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static int zoneOffset() {
        // Current offset from UTC in seconds, for example 3600 for one hour ahead; it is passed
        // with each hotspot list request.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    private static String dayText(long daySeconds) {
        return DateFormatSyncUtils.format(new Date(daySeconds * 1000L), DAY_PATTERN);
    }

    private void showDays() {
        days.clear();
        for (Integer day : HistoryVideoData.getInstance().getDateList()) {
            days.add(day.longValue());
        }
        if (days.isEmpty()) {
            showState(R.string.history_empty, true);
            return;
        }
        // Opens the day that contains openTime when it is in the list, otherwise index 0.
        int index = 0;
        if (openTime > 0) {
            long openDay = dayStart(openTime);
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i) == openDay) index = i;
            }
        }
        loadDay(index);
    }

    /**
     * Shows day index of days (newest first); on the hotspot the day's bitmap is asked for first.
     */
    private void loadDay(int index) {
        // Out-of-range indexes are ignored, which is how the prev and next buttons stop at the
        // ends of the list.
        if (index < 0 || index >= days.size()) return;
        dayIndex = index;
        long day = days.get(index);
        tvDate.setText(dayText(day));
        // Previous means a higher index and next a lower one, so the list is treated as running
        // newest first.
        imgPrevDay.setEnabled(index < days.size() - 1);
        imgNextDay.setEnabled(index > 0);
        // On the hotspot a day's minutes are fetched once (search_way 0) and kept in
        // HistoryVideoData; the reply calls showDay.
        if (isAPLive && HistoryVideoData.getInstance().getDateList(dayText(day)) == null) {
            tvState.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
            P2PMgt.getInstance().getRecordVideoSList(0, (int) day, zoneOffset());
            return;
        }
        showDay();
    }

    private void showDay() {
        if (dayIndex < 0) return;
        // Any stream from the previous day is stopped before its segments are replaced.
        stopPlay();
        segments.clear();
        ArrayList<MsgTimeData> list = HistoryVideoData.getInstance().getDateList(dayText(days.get(dayIndex)));
        if (list != null) {
            ArrayList<MsgTimeData> sorted = new ArrayList<>(list);
            // Sorting by begin means merging only has to compare with the last segment.
            Collections.sort(sorted, (a, b) -> Long.compare(a.begin, b.begin));
            CloudVideo last = null;
            for (MsgTimeData data : sorted) {
                long begin = data.begin * 1000L;
                // back-to-back minutes become one segment
                if (last != null && begin <= last.begin + (long) (last.duration * 1000)) {
                    // A minute that starts at or before the end of the last segment extends it. A
                    // 60 s minute at 600 s followed by one at 660 s gives begin 600000 ms and
                    // duration (720000 - 600000)/1000 = 120 s.
                    long end = Math.max(last.begin + (long) (last.duration * 1000), begin + data.duration * 1000L);
                    last.duration = (end - last.begin) / 1000.0;
                    continue;
                }
                last = new CloudVideo();
                last.begin = begin;
                last.duration = data.duration;
                // The url holds the first minute's start in Unix seconds, as text.
                last.url = String.valueOf(data.begin);
                segments.add(last);
            }
        }
        // Redraws the wheel from segments, also when the day turns out to be empty.
        adapter.notifyDataSetChanged();
        if (segments.isEmpty()) {
            showState(R.string.history_day_empty, false);
            return;
        }
        long target = segments.get(0).begin;
        // openTime is used once, on the first showing of its day, and then cleared so later visits
        // start at the first segment.
        if (openTime > 0 && dayStart(openTime) == days.get(dayIndex)) {
            target = openTime * 1000L;
            openTime = 0;
        }
        moveWheel(target);
        play(target);
    }

    private void moveWheel(long time) {
        wheel.setRelativeTime(wheel.getRelativeTime(time));
    }

    // ---- playback ----

    private void play(long time) {
        if (segments.isEmpty()) return;
        // a time in a gap plays from the next recording
        long relative = wheel.getRelativeTime(time);
        // setRelativeTime returns the time actually reached, and that becomes the start sent to
        // the camera.
        long start = wheel.setRelativeTime(relative);
        playTime = start;
        playing = true;
        rendering = false;
        tvState.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        if (isAPLive) {
            // A new session gets a random id between 10000 and 20000 and starts receiving media
            // for it; when a session is already open, only a seek is sent.
            if (callId == 0) {
                callId = Utils.getRandom(10000, 20000);
                P2PMgt.getInstance().recordPlaytime(start / 1000, callId);
                JniPlay.StartFactoryMediaRecv(callId);
            } else {
                P2PMgt.getInstance().recordPlaySeekToTime(start / 1000, callId);
            }
            return;
        }
        // Without a ready link the request waits in pendingPlay, and handleMsg sends it on
        // TRANSPORT_READY.
        if (peerConnected) {
            sendPlay(start / 1000);
        } else {
            pendingPlay = true;
            PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
        }
    }

    private void sendPlay(long seconds) {
        try {
            // Packs the start in Unix seconds; stopPlay sends 0 here to end the stream.
            DPManager.get().sendUniversalMsg(dev.cid, UNIVERSAL_HISTORY_PLAY, MsgPackUtils.pack(seconds));
        } catch (IOException e) {
            LogUtils.e(TAG + " cannot pack the play request: " + e.getMessage());
        }
    }

    private void stopPlay() {
        // Repeated calls do nothing, so onStop, showDay and the failure handlers can all call it.
        if (!playing) return;
        playing = false;
        rendering = false;
        pendingPlay = false;
        PlayUtils.getInstance().stopRender(dev.cid + TAG);
        if (isAPLive) {
            P2PMgt.getInstance().stopVideo();
            JniPlay.StopFactoryMediaRecv();
            // Reset so the next play opens a new session instead of seeking in the closed one.
            callId = 0;
        } else {
            // The stop request goes out only over a link that reported ready; the link is then
            // closed and must be reopened for the next play.
            if (peerConnected) sendPlay(0);
            PlayUtils.getInstance().disconnect(dev.cid);
            peerConnected = false;
        }
        pbLoading.setVisibility(View.GONE);
        if (!segments.isEmpty()) imgPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMsg(int msgId, Object body) {
        super.handleMsg(msgId, body);
        // Ids outside the enum range, and any event while nothing is playing, are ignored.
        if (msgId < 0 || msgId >= CallMessageCallBack.MSG_TO_UI.values().length || !playing) return;
        switch (CallMessageCallBack.MSG_TO_UI.values()[msgId]) {
            case TRANSPORT_READY:
                peerConnected = true;
                if (pendingPlay) {
                    pendingPlay = false;
                    sendPlay(playTime / 1000);
                }
                break;
            case TRANSPORT_FAILED:
            case RECV_DISCONN:
                peerConnected = false;
                stopPlay();
                showState(R.string.UPDATE_FAIL, false);
                break;
            case NOTIFY_RESOLUTION:
                // The body is text such as 1280x720; anything that does not split into two parts
                // leaves the size unchanged.
                String resolution = body instanceof byte[] ? new String((byte[]) body) : String.valueOf(body);
                String[] size = resolution.split("x");
                if (size.length == 2) {
                    devWidth = StringUtils.toInt(size[0]);
                    devHeight = StringUtils.toInt(size[1]);
                    sizeVideo();
                }
                // Rendering starts on the first resolution report; until then the loading bar
                // stays visible.
                PlayUtils.getInstance().startRender(dev.cid + TAG, textureView);
                rendering = true;
                pbLoading.setVisibility(View.GONE);
                break;
            case NOTIFY_RTCP:
                // A body that is not bytes yields no fields, so the report is not counted.
                String[] stats = body instanceof byte[] ? new String((byte[]) body).split("x") : new String[0];
                // one report a second while frames arrive: the recording moved on one second
                if (rendering && stats.length > 0 && StringUtils.toInt(stats[0]) > 0 && !wheel.isLocked()) {
                    // Each counted report moves playTime on by 1000 ms; nothing moves while
                    // wheel.isLocked() is true.
                    playTime += 1000;
                    moveWheel(playTime);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHistoryTimeChanged(long newRelativeTime) {
        // Snaps the chosen time onto a recording before playing it; play snaps it once more.
        play(wheel.setRelativeTime(newRelativeTime));
    }

    @Override
    public void onScrolling(long newTime) {
        // Shows the full time under the centre line while scrolling; cancelling the day dialog
        // restores the day text.
        tvDate.setText(DateFormatSyncUtils.format(new Date(wheel.getCurrentTime()), "yyyy-MM-dd HH:mm:ss"));
    }

    // ---- buttons ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history_play) {
            // Resumes at the last played time, or at the centre line when nothing has played yet.
            play(playTime > 0 ? playTime : wheel.getCurrentTime());
        } else if (id == R.id.history_state) {
            if (stateRetriesList) {
                loadDays();
            } else if (!segments.isEmpty()) {
                play(playTime > 0 ? playTime : wheel.getCurrentTime());
            }
        } else if (id == R.id.history_date) {
            chooseDay();
        } else if (id == R.id.history_prev_day) {
            // The previous day is the next index, since the list runs newest first.
            loadDay(dayIndex + 1);
        } else if (id == R.id.history_next_day) {
            loadDay(dayIndex - 1);
        } else if (id == R.id.history_snapshot) {
            snapshot();
        } else if (id == R.id.history_download) {
            download();
        } else if (id == R.id.history_download_list) {
            startActivity(new Intent(this, HistoryDownloadActivity.class).putExtra("cid", dev.cid));
        }
    }

    private void chooseDay() {
        if (days.isEmpty()) return;
        if (timeSelectDialog == null) {
            timeSelectDialog = new PlayerTimeSelectDialog();
            // Created once with the days known at that moment; selectItem is used as an index into
            // days.
            timeSelectDialog.upgradeDays(days);
            timeSelectDialog.setOnDialogListener(new PlayerTimeSelectDialog.OnDialogListener() {
                @Override
                public void onCancle() {
                    tvDate.setText(dayText(days.get(dayIndex)));
                }

                @Override
                public void onConfirm(int selectItem, long time) {
                    if (selectItem != dayIndex) loadDay(selectItem);
                }
            });
        }
        timeSelectDialog.show(getSupportFragmentManager(), "picktime");
    }

    private void snapshot() {
        // Captures only a frame that is being drawn; the PNG is named by the current time in ms
        // and copied to the DCIM camera folder.
        if (!rendering) return;
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null) return;
        String path = PathGetter.getJiaFeiGouPhotos() + File.separator + System.currentTimeMillis() + ".png";
        try {
            if (FileUtils.saveBitmap(bitmap, path)) {
                Utils.saveFileToDCIMCamera(this, new File(path), true);
                ToastUtil.showToast(this, getString(R.string.SAVED_PHOTOS));
            }
        } catch (IOException e) {
            LogUtils.e(TAG + " snapshot failed: " + e.getMessage());
        }
    }

    /**
     * Downloads the recorded minute under the centre line (hotspot only).
     */
    private void download() {
        if (!isAPLive || segments.isEmpty()) return;
        // Rounds the centre-line time down to its minute, in seconds: 125000 ms gives 2 * 60 =
        // 120.
        long minute = wheel.getCurrentTime() / 60000L * 60L;
        JSONObject request = new JSONObject();
        try {
            request.put("recordtime", minute);
        } catch (JSONException e) {
            return;
        }
        // Cleared so a name from an earlier download is not reused; mgtSDDownload sets it.
        downloadName = null;
        P2PMgt.getInstance().startDownload(request);
        ToastUtil.showToast(this, getString(R.string.history_download_started));
    }

    // ---- hotspot replies ----

    private final P2PMgt.P2PMgtDelegate apDelegate = new P2PMgt.P2PMgtDelegate() {
        // These hotspot callbacks do UI work through runOnUiThread; a connection status other than
        // 1 ends playback with the failure message.
        @Override
        public void mgtConnectResult(int session, int status) {
            if (status != 1) {
                runOnUiThread(() -> {
                    if (playing) {
                        stopPlay();
                        showState(R.string.UPDATE_FAIL, false);
                    }
                });
            }
        }

        @Override
        public void mgtSDVideosResult(int searchWay, int daystart, JSONArray recordList) {
            // search_way 1 lists the days; each entry is either an object with a Time field or a
            // plain number, and non-positive values are dropped.
            if (searchWay == 1) {
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; recordList != null && i < recordList.length(); i++) {
                    JSONObject entry = recordList.optJSONObject(i);
                    long day = entry != null ? entry.optLong("Time") : recordList.optLong(i);
                    if (day > 0) list.add((int) day);
                }
                HistoryVideoData.getInstance().setDateList(list);
                runOnUiThread(() -> showDays());
            } else if (searchWay == 0) {
                // search_way 0 carries one day's bitmap, stored under daystart; a null list is
                // stored as empty, so the day shows as having no recordings.
                HistoryVideoData.getInstance().parseBitAp(recordList == null ? new JSONArray() : recordList, daystart);
                runOnUiThread(() -> {
                    pbLoading.setVisibility(View.GONE);
                    showDay();
                });
            }
        }

        @Override
        public void mgtWifiResult(int status, String ssid, String pwd) {
            LogUtils.i(TAG + " wifi result " + status);
        }

        @Override
        public void mgtSDDownload(int status, String filename) {
            if (status == 0) {
                // Status 0 accepts the request and gives the camera's file name, which is kept for
                // the rename when the transfer ends.
                downloadName = filename;
            } else {
                runOnUiThread(() -> ToastUtil.showFailToast(HistoryVideoActivity.this, getString(R.string.history_download_fail)));
            }
        }

        @Override
        public void mgtSDDownloadPro(File fileDown, long filePro, long fileSize) {
            // Acts only once progress has reached a known, positive size.
            if (fileSize <= 0 || filePro < fileSize) return;
            // Keeps only the last path part of the camera's name, or uses the current time in ms
            // with .mp4 when no name was given.
            String name = downloadName == null || downloadName.isEmpty()
                    ? System.currentTimeMillis() + ".mp4" : new File(downloadName).getName();
            boolean saved = fileDown.renameTo(new File(fileDown.getParentFile(), name));
            runOnUiThread(() -> {
                if (saved) {
                    ToastUtil.showToast(HistoryVideoActivity.this, getString(R.string.history_download_done));
                } else {
                    ToastUtil.showFailToast(HistoryVideoActivity.this, getString(R.string.history_download_fail));
                }
            });
        }
    };
}
