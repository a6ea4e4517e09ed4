/*
 * Shows and changes a camera's alarm protection settings through two separate channels that share
 * the main-thread handler. The alarm switch is changed at once on screen and sent as a
 * MsgCidSetReq; pendingWarnEnable keeps the old value so that a failed reply or the alarmTimeout
 * can put it back. Choice rows open a select screen whose result comes back through
 * onActivityResult, setChoice and sendDp as a single DP write. The new value is shown only once
 * onDpCallback finds the stored result for the kept setSeq. The DP query and the DP write each
 * track one outstanding sequence number, and a reply whose number does not match is dropped.
 */
package com.prinono.netcam.activity.device.safe;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.SingleSelectActivity;
import com.prinono.netcam.activity.TwoLineSelectActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.telberix.agreement.contants.ClientConstants;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.MsgCidGetReq;
import com.telberix.agreement.msgpack.request.MsgCidSetReq;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Security (alarm protection) settings of the camera in the "CIDINFO" extra (MsgCidData), from
 * DeviceSettingActivity and the live view; "cloudState" tells whether cloud storage keeps the
 * alarm videos.
 * <p>
 * The alarm switch is the camera setting warn_enable: read from the cached MsgDeviceConfig and
 * MsgCidGetReq (reply 1059), changed with MsgCidSetReq (reply 1057), as DeviceSettingActivity
 * does for its settings. The other choices are data points of the camera kept by the server
 * (DP set 20202 / query 20200), each a packed list index of its SingleSelectActivity or
 * TwoLineSelectActivity type; motion tracking on/off is a packed boolean. Sound detection is
 * offered for cameras with a microphone, temperature alerts for cameras that recognise faces,
 * motion tracking for pan/tilt cameras.
 */
public class SafeProtectActivity extends BaseSessionActivity implements DPManager.DPCallback {

    /**
     * Data point ids given to DPManager; each choice row is registered with one of these, while
     * DP_TRACK_ENABLE has no row and is handled on its own in showQueried and applyValue.
     */
    private static final long DP_ALARM_SENSITIVITY = 581;
    private static final long DP_ALARM_INTERVAL = 582;
    private static final long DP_ALARM_SOUND = 583;
    private static final long DP_DECIBEL_SENSITIVITY = 584;
    private static final long DP_TEMPERATURE_PUSH = 585;
    private static final long DP_TRACK_ENABLE = 586;
    private static final long DP_TRACK_SENSITIVITY = 587;
    private static final long DP_TRACK_SPEED = 588;
    private static final long DP_TRACK_RESET = 589;

    /**
     * Marks that no query or write is outstanding; onDpCallback drops any header whose seq is 0,
     * so an idle screen never matches a reply.
     */
    private static final long NO_REQUEST = 0;
    /**
     * Both the alarm write and a DP write give up after 10000 ms; only the alarm timeout has
     * something to undo, because a DP value is shown only after it is stored.
     */
    private static final long REPLY_TIMEOUT_MS = 10000;

    private TitleBar tb_title;
    private ImageView alarmSwitch;
    private ImageView trackSwitch;
    private View alarmGroup;
    private View trackItems;

    /**
     * Set in init from the intent; every request of this screen uses its cid and os.
     */
    private MsgCidData dev;
    /**
     * Last known camera config: first read from the cache, then changed in place by the alarm
     * switch and replaced by reply 1057 or 1059.
     */
    private MsgDeviceConfig settings;
    private String configKey;
    /**
     * Runs the timeouts and the replies posted from onDpCallback; onDestroy clears it, so none of
     * them runs after the screen is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One choice row: its DP, the select screen's type, its row and the choices' texts.
     */
    private static final class Choice {
        final long dpId;
        final String type;
        final boolean twoLine;
        final YscocoItemRelativiLayout row;
        final int[] labels;
        /**
         * Starts at the default passed to addChoice and changes only in applyValue, so a pick from
         * the select screen shows only after the server stores it or a query returns it.
         */
        int index;

        Choice(long dpId, String type, boolean twoLine, YscocoItemRelativiLayout row, int[] labels, int index) {
            this.dpId = dpId;
            this.type = type;
            this.twoLine = twoLine;
            this.row = row;
            this.labels = labels;
            this.index = index;
        }
    }

    // Keyed by the request code used for the select screen, which is the row's position here.
    private final Map<Integer, Choice> choices = new HashMap<>();

    /**
     * Volatile because the UI thread writes these and onDpCallback reads them on the message
     * thread.
     */
    private volatile long querySeq = NO_REQUEST;
    private volatile long setSeq = NO_REQUEST;
    // The DP write waiting for its reply, applied to the screen once stored.
    private long pendingDp;
    private int pendingValue;
    // warn_enable before the change that waits for reply 1057, -1 when none waits.
    private int pendingWarnEnable = -1;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_safe_protect;
    }

    @Override
    protected void init() {
        // The rest of the screen needs dev.cid, so without it the activity closes and returns
        // before any view is bound.
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null || dev.cid == null) {
            finish();
            return;
        }
        boolean cloudOpen = getIntent().getBooleanExtra("cloudState", false);
        tb_title = findViewById(R.id.tb_title);
        tb_title.setTitle(R.string.safe_title);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }
        });
        alarmSwitch = findViewById(R.id.sp_alarm_switch);
        trackSwitch = findViewById(R.id.sp_track_switch);
        alarmGroup = findViewById(R.id.sp_alarm_group);
        trackItems = findViewById(R.id.sp_track_items);

        // The first argument is the request code and the map key, 1 to 8; for example, tapping
        // sp_interval opens SingleSelectActivity with request 2 and index 0, and its result
        // returns to onActivityResult under key 2.
        addChoice(1, DP_ALARM_SENSITIVITY, "alarm_sensitivity", false, R.id.sp_sensitivity,
                new int[]{R.string.SENSITIVI_LOW, R.string.SENSITIVI_STANDARD, R.string.SENSITIVI_HIGHT}, 1);
        addChoice(2, DP_ALARM_INTERVAL, "alarm_interval", false, R.id.sp_interval,
                new int[]{R.string.alarm_interval_1, R.string.alarm_interval_2, R.string.alarm_interval_3, R.string.alarm_interval_4}, 0);
        addChoice(3, DP_ALARM_SOUND, "alarm_soundl", false, R.id.sp_sound,
                new int[]{R.string.alarm_soundl_1, R.string.alarm_soundl_2, R.string.alarm_soundl_3, R.string.alarm_soundl_4, R.string.alarm_soundl_5}, 0);
        addChoice(4, DP_DECIBEL_SENSITIVITY, "decibel_sensitivity", false, R.id.sp_decibel,
                new int[]{R.string.SENSITIVI_LOW, R.string.SENSITIVI_STANDARD, R.string.SENSITIVI_HIGHT}, 1);
        addChoice(5, DP_TEMPERATURE_PUSH, "temperature_push", false, R.id.sp_temperature,
                new int[]{R.string.Push_all, R.string.Push_high_temperature, R.string.Push_normal_temperature}, 0);
        addChoice(6, DP_TRACK_SENSITIVITY, "motion_track_sensitivity", false, R.id.sp_track_sensitivity,
                new int[]{R.string.SENSITIVI_LOW, R.string.SENSITIVI_STANDARD, R.string.SENSITIVI_HIGHT}, 1);
        addChoice(7, DP_TRACK_SPEED, "motion_track_speed", false, R.id.sp_track_speed,
                new int[]{R.string.SENSITIVI_LOW, R.string.SENSITIVI_STANDARD, R.string.SENSITIVI_HIGHT}, 1);
        addChoice(8, DP_TRACK_RESET, "motion_track_reset", true, R.id.sp_track_reset,
                new int[]{R.string.restore_factory, R.string.last_location}, 0);

        // Only the rows are hidden; their choices stay registered, so queryChoices still asks for
        // their DPs.
        findViewById(R.id.sp_decibel).setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);
        findViewById(R.id.sp_temperature).setVisibility(DeviceParamUtil.hasFaceRecognitionSwitch(dev.os) ? View.VISIBLE : View.GONE);
        findViewById(R.id.sp_track_group).setVisibility(
                DeviceParamUtil.hasRemoteControl(dev.os, dev.share_account) ? View.VISIBLE : View.GONE);
        ((YscocoItemRelativiLayout) findViewById(R.id.sp_cloud)).setRightText(
                cloudOpen ? R.string.Cloud_Already_opened : R.string.Cloud_Not_purchased);

        alarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmEnable(!alarmSwitch.isSelected());
            }
        });
        trackSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTrackEnable(!trackSwitch.isSelected());
            }
        });

        // The cached config shows the switch at once; reply 1059 to the MsgCidGetReq below
        // replaces it later, and tracking shows as off until the DP query answers.
        configKey = CacheUtil.getMSG_VIDEO_CONFIG_KEY(dev.cid);
        Object cached = CacheUtil.readObject(configKey);
        settings = cached instanceof MsgDeviceConfig ? (MsgDeviceConfig) cached : new MsgDeviceConfig();
        showAlarmEnable(settings.warn_enable == 1);
        showTrackEnable(false);

        // Registered before queryChoices sends the query, so the reply cannot arrive with no
        // listener; onDestroy removes it.
        DPManager.get().addDpCallback(this);
        // Without login neither request is sent, and the screen keeps its cached and default
        // values.
        if (MyApp.getIsLogin()) {
            ContextUtils.getContext().wsRequest(new MsgCidGetReq(dev.cid).toBytes());
            queryChoices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        DPManager.get().removeDpCallback(this);
    }

    private void addChoice(final int requestCode, long dpId, String type, boolean twoLine, int rowId, int[] labels, int index) {
        YscocoItemRelativiLayout row = findViewById(rowId);
        final Choice choice = new Choice(dpId, type, twoLine, row, labels, index);
        choices.put(requestCode, choice);
        showChoice(choice);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the track reset row is two-line, so it is the only one that opens
                // TwoLineSelectActivity.
                Class<?> screen = choice.twoLine ? TwoLineSelectActivity.class : SingleSelectActivity.class;
                startActivityForResult(new Intent(SafeProtectActivity.this, screen)
                        .putExtra(ClientConstants.SELECT_INDEX, choice.index)
                        .putExtra("type", choice.type)
                        .putExtra("os", dev.os), requestCode);
            }
        });
    }

    private void showChoice(Choice choice) {
        // An index outside labels shows an empty text instead of throwing.
        if (choice.index >= 0 && choice.index < choice.labels.length) {
            choice.row.setRightText(choice.labels[choice.index]);
        } else {
            choice.row.setRightText("");
        }
    }

    private void showAlarmEnable(boolean enable) {
        alarmSwitch.setSelected(enable);
        alarmGroup.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void showTrackEnable(boolean enable) {
        trackSwitch.setSelected(enable);
        trackItems.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private boolean checkLogin() {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return false;
        }
        return true;
    }

    // ---- alarm switch: camera setting warn_enable ----

    private void setAlarmEnable(boolean enable) {
        if (!checkLogin()) return;
        // Keeps the value from before the switch is changed on screen; -1 means no change is
        // waiting.
        pendingWarnEnable = settings.warn_enable;
        settings.warn_enable = enable ? 1 : 0;
        showAlarmEnable(enable);
        MsgCidSetReq req = new MsgCidSetReq();
        req.cid = dev.cid;
        req.warn_enable = settings.warn_enable;
        // Only warn_enable carries the chosen value; every other field of the request is set to
        // -1, and timezonestr to an empty string.
        req.warn_begin_time = -1;
        req.warn_end_time = -1;
        req.warn_week = -1;
        req.led = -1;
        req.sound = -1;
        req.direction = -1;
        req.timezonestr = "";
        req.sound_long = -1;
        req.sensitivity = -1;
        req.auto_record = -1;
        req.location = -1;
        req.isMobile = -1;
        req.isNTSC = -1;
        mProgressDialog.showDialog(R.string.LOADING);
        ContextUtils.getContext().wsRequest(req.toBytes());
        // Scheduled after the send; a 1057 reply removes it.
        handler.postDelayed(alarmTimeout, REPLY_TIMEOUT_MS);
    }

    private final Runnable alarmTimeout = new Runnable() {
        @Override
        public void run() {
            undoAlarmEnable();
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(SafeProtectActivity.this, getString(R.string.safe_set_fail));
        }
    };

    private void undoAlarmEnable() {
        // Returns at once when nothing waits, so a reply arriving after the timeout has already
        // undone the change does nothing twice.
        if (pendingWarnEnable < 0) return;
        settings.warn_enable = pendingWarnEnable;
        pendingWarnEnable = -1;
        showAlarmEnable(settings.warn_enable == 1);
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        super.handleMsgpackMsg(msgId, body);
        // Only replies 1057 (set) and 1059 (get) of the camera config concern this screen.
        if (body.msgId != 1057 && body.msgId != 1059) return;
        if (!(body instanceof RspMsgHeader)) return;
        RspMsgHeader rsp = (RspMsgHeader) body;
        MsgDeviceConfig config = body instanceof MsgDeviceConfig ? (MsgDeviceConfig) body : null;
        // A config for another camera is ignored; a reply that is not a MsgDeviceConfig or has no
        // cid passes this check.
        if (config != null && config.cid != null && !config.cid.equals(dev.cid)) return;
        if (body.msgId == 1057) {
            // A 1057 with no change waiting, for example after the timeout has fired, is ignored.
            if (pendingWarnEnable < 0) return;
            handler.removeCallbacks(alarmTimeout);
            mProgressDialog.dismissDialog();
            // Success needs ret 0 and a config body; the reply replaces settings and the cache, so
            // the switch shows the camera's value even where it differs from the one asked for.
            if (rsp.ret == 0 && config != null) {
                pendingWarnEnable = -1;
                settings = config;
                CacheUtil.saveObject(config, configKey);
                showAlarmEnable(config.warn_enable == 1);
                ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
            } else {
                undoAlarmEnable();
                ToastUtil.showFailToast(this, rsp.msg == null ? getString(R.string.safe_set_fail) : rsp.msg);
            }
        } else if (rsp.ret == 0 && config != null && pendingWarnEnable < 0) {
            settings = config;
            CacheUtil.saveObject(config, configKey);
            showAlarmEnable(config.warn_enable == 1);
        }
    }

    // ---- choices and motion tracking: data points ----

    private void queryChoices() {
        // One slot longer than choices for DP_TRACK_ENABLE; with 8 choices the query asks for 9
        // ids, and the map's order does not matter because the reply is keyed by id.
        long[] ids = new long[choices.size() + 1];
        int i = 0;
        for (Choice choice : choices.values()) {
            ids[i++] = choice.dpId;
        }
        ids[i] = DP_TRACK_ENABLE;
        // Replies are delivered under the DPManager lock, so none arrives before seq is kept.
        synchronized (DPManager.get()) {
            querySeq = DPManager.get().queryMultDPByVersion(dev.cid, ids, now());
        }
    }

    private void setTrackEnable(boolean enable) {
        try {
            // Sent as a packed boolean, with 1 or 0 as the value shown, so applyValue treats
            // tracking like the other DPs.
            sendDp(DP_TRACK_ENABLE, MsgPackUtils.pack(enable), enable ? 1 : 0);
        } catch (IOException e) {
            LogUtils.e(TAG + " pack: " + e.getMessage());
        }
    }

    private void setChoice(Choice choice, int index) {
        // Picking the current index, or one outside labels, sends nothing; for example, choosing
        // standard (1) when sensitivity is already 1 makes no request.
        if (index == choice.index || index < 0 || index >= choice.labels.length) return;
        try {
            sendDp(choice.dpId, MsgPackUtils.pack(index), index);
        } catch (IOException e) {
            LogUtils.e(TAG + " pack: " + e.getMessage());
        }
    }

    private void sendDp(long dpId, byte[] value, int shownValue) {
        if (!checkLogin()) return;
        // Only one DP write may wait at a time; a second tap while waiting only shows a toast.
        if (setSeq != NO_REQUEST) {
            ToastUtil.showToast(this, getString(R.string.LOADING));
            return;
        }
        pendingDp = dpId;
        pendingValue = shownValue;
        mProgressDialog.showDialog(R.string.LOADING);
        // Taken under the same lock as the query, so the reply cannot be handled before setSeq
        // holds its number.
        synchronized (DPManager.get()) {
            setSeq = DPManager.get().setSingleDP(dev.cid, dpId, value);
        }
        handler.postDelayed(setTimeout, REPLY_TIMEOUT_MS);
    }

    private final Runnable setTimeout = new Runnable() {
        @Override
        public void run() {
            // Clearing setSeq makes a late reply fail the seq check in onDpCallback and allows new
            // writes; nothing was shown early, so nothing needs undoing.
            setSeq = NO_REQUEST;
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(SafeProtectActivity.this, getString(R.string.safe_set_fail));
        }
    };

    /**
     * Runs on the message thread; the replies to this screen's requests go to the UI thread.
     */
    @Override
    public void onDpCallback(final DP.MHeader header) {
        // Headers with seq 0 are never this screen's, and skipping them keeps an idle querySeq or
        // setSeq of 0 from matching.
        if (header.seq == NO_REQUEST) return;
        if (header.mId == DP.ID_QUERY_RSP && header.seq == querySeq) {
            // The reply is unpacked on the message thread; the seq is checked again on the UI
            // thread, because a timeout may have cleared it in between.
            final DP.QueryDPRsp rsp = MsgPackUtils.unpackNoThrow(header.source, DP.QueryDPRsp.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (header.seq != querySeq) return;
                    querySeq = NO_REQUEST;
                    if (rsp != null) showQueried(rsp.map);
                }
            });
        } else if (header.mId == DP.ID_SET_RSP && header.seq == setSeq) {
            final DP.SetDPRsp rsp = MsgPackUtils.unpackNoThrow(header.source, DP.SetDPRsp.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (header.seq != setSeq) return;
                    setSeq = NO_REQUEST;
                    handler.removeCallbacks(setTimeout);
                    mProgressDialog.dismissDialog();
                    // pendingDp and pendingValue still belong to this seq, since sendDp does not
                    // start another write while setSeq is set.
                    if (isStored(rsp, pendingDp)) {
                        applyValue(pendingDp, pendingValue);
                        ToastUtil.showSuccessToast(SafeProtectActivity.this, getString(R.string.PWD_OK_2));
                    } else {
                        ToastUtil.showFailToast(SafeProtectActivity.this, getString(R.string.safe_set_fail));
                    }
                }
            });
        }
    }

    /**
     * Takes the first entry for dpId in rspList and returns true only when its ret is 0; with
     * rspList [{id 582, ret 0}] and dpId 582 it returns true, and it returns false for a null
     * response, a null list or no entry.
     */
    private static boolean isStored(DP.SetDPRsp rsp, long dpId) {
        if (rsp == null || rsp.rspList == null) return false;
        for (DP.DPMsgRet ret : rsp.rspList) {
            if (ret.id == dpId) return ret.ret == 0;
        }
        return false;
    }

    /**
     * The newest value of each DP asked for; a DP without a value keeps its default.
     */
    private void showQueried(Map<Integer, DP.MapArray> map) {
        if (map == null) return;
        for (Map.Entry<Integer, DP.MapArray> entry : map.entrySet()) {
            List<DP.DPValue> values = entry.getValue();
            // Entries with a null key, an empty list or a null first value are skipped, so those
            // rows keep their current value.
            if (entry.getKey() == null || values == null || values.isEmpty() || values.get(0).value == null) continue;
            long dpId = entry.getKey();
            try {
                // Tracking is stored as a packed boolean and is turned into 1 or 0; every other DP
                // is a packed int list index.
                if (dpId == DP_TRACK_ENABLE) {
                    applyValue(dpId, MsgPackUtils.unpackBoolean(values.get(0).value) ? 1 : 0);
                } else {
                    applyValue(dpId, MsgPackUtils.unpackInt(values.get(0).value));
                }
            } catch (IOException e) {
                LogUtils.e(TAG + " DP " + dpId + ": " + e.getMessage());
            }
        }
    }

    private void applyValue(long dpId, int value) {
        if (dpId == DP_TRACK_ENABLE) {
            showTrackEnable(value == 1);
            return;
        }
        for (Choice choice : choices.values()) {
            if (choice.dpId == dpId) {
                // A stored value outside labels is ignored, and the row keeps its previous index
                // and text.
                if (value >= 0 && value < choice.labels.length) {
                    choice.index = value;
                    showChoice(choice);
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled select screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) return;
        // Request codes not in the map, such as those of other screens, are ignored.
        Choice choice = choices.get(requestCode);
        if (choice == null) return;
        // A result without SELECT_INDEX falls back to the current index, which setChoice treats as
        // no change.
        setChoice(choice, data.getIntExtra(ClientConstants.SELECT_INDEX, choice.index));
    }
}
