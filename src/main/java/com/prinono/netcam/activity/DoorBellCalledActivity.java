/*
 * Runs the incoming doorbell call screen for the device whose cid arrives in the intent: it rings
 * or vibrates for up to 30 seconds and, once answered, connects to the device and renders its live
 * video into a TextureView. init looks the device up, builds the video view through a factory
 * chosen by the device os, and starts the ring. Answering stops the ring, connects and enables the
 * speaker. Connection events then arrive through handleMsg, where a resolution notice starts
 * rendering and the first nonzero frame rate ends the loading state. Delayed work (ring timeout,
 * wake-up retries, cover image, save animation) goes through one WeakHandler, and observers added
 * in onStart are removed in onStop together with stopping video and ring.
 */
package com.prinono.netcam.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.cylan.panorama.CameraParam;
import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.listener.RobotSyncCallBack;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.MsgAudioControl;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.MsgDevGYROCfgReq;
import com.telberix.agreement.msgpack.response.Details;
import com.telberix.agreement.msgpack.response.MsgBellCallListRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.utils.ShotPhotoAnimation;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.dialog.AuthDialog;
import com.prinono.netcam.util.BitmapUtil;
import com.prinono.netcam.util.LruCacheUtils;
import com.prinono.netcam.util.PlayUtils;
import com.prinono.netcam.util.VideoViewFactoryUtil;
import com.prinono.netcam.widget.VideoViewFactory;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.util.px.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃呼叫界面
 */

public class DoorBellCalledActivity extends BaseSessionActivity implements View.OnClickListener, DPManager.DPCallback, VideoContainer.PlayCtrlLinstener, RobotSyncCallBack {

    /**
     * Read from the "cid" intent extra; it is the key for the device lookup in init and is shown
     * as the title.
     */
    private String cid;//设备cid
    /**
     * Read from the "url" intent extra; a non-null value turns on the picture preview and its
     * refresh chain.
     */
    private String imgUrl;//图片连接
    private TextView tvTitle, tvTips;
    private RelativeLayout layCall;
    private LinearLayout layOk;
    private LinearLayout lay_v_c;//挂断按键
    private ImageView iv_mic, imgV;//麦克风 和 截图
    private VideoContainer container;//播放视频
    private LinearLayout root;
    private String strContent;
    /**
     * Delay after which HANDLER_PLAYSOUND_30S stops the ring or vibration if the call was not
     * answered.
     */
    private static final long CALLING_TIME_OUT = 30 * 1000;

    /**
     * Created in init before playCalledSound, which posts the ring timeout to it.
     */
    private WeakHandler handler;
    /**
     * Set when the user leaves or the device is unknown; the wake-up retry loop stops once it is
     * true.
     */
    private boolean isBacked = false;//是否已经返回
    /**
     * True from startVideo until stopVideo or a handled disconnect; onPause only snapshots a cover
     * while it is set.
     */
    private boolean isPlaying;
    /**
     * Set by TRANSPORT_READY; once true, the pending wake-up retry does nothing and the loop ends.
     */
    boolean isConnected;
    /**
     * Cleared by startVideo and TRANSPORT_READY; the RECV_DISCONN branch only tears the stream
     * down while it is true.
     */
    boolean isConnectTimeout;

    protected static final int HANDLER_PLAYSOUND_30S = 3;

    /**
     * Created lazily in playCalledSound, then stopped, released and nulled in
     * stopMediaplayerOrVibrator so the next ring builds a new one.
     */
    private MediaPlayer mPlayer;//播放设备端来电音频
    private Vibrator vibrator;//手机端振动
    private MsgCidData dev;
    private Context ctx;

    /**
     * Assigned in init and used for audio focus; stays null when init finishes early on an unknown
     * device.
     */
    private AudioManager audioManager;//音频文件
    /**
     * Assigned in initVideo; the device os is looked up in it to choose the LITEOS wake-up path
     * and the GUNBALL controls.
     */
    private PropertiesLoader loader;
    private static final int HANDLE_SEND_WAKEUP_CMD = 109; //发送唤醒

    private static final int HANDLE_PIC = 101; //获取截图
    private static final int HANDLE_SAVE_PIC = 102; //保存截图
    private static final int HANDLE_SPEARK = 103; //控制麦克风 扬声器
    private static final int HANDLE_RE_PLAY = 105;

    /**
     * Releases the audio focus that openMic requests through requestAudioFocus; the null check
     * covers an early finish in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);//停止播放 释放音频焦点
        }
        Log.e(TAG, "qwe...onDestroy");
    }

    /**
     * Reads the intent, resolves the device, wires the views, builds the video view and starts
     * ringing, all before the call is answered.
     */
    @Override
    protected void init() {

        Log.e(TAG, "qwe...showDoorBell 进入界面了");
        // These window flags let the call screen appear over the lock screen, wake the display and
        // keep it on while the screen is up.
        int flag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(flag);
        cid = getIntent().getStringExtra("cid");
        imgUrl = getIntent().getStringExtra("url");

        // An unknown cid ends the screen at once; the placeholder keeps dev non-null and isBacked
        // blocks any wake-up retry.
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);//初始数据
        if (dev == null) {
            dev = new MsgCidData();
            isBacked = true;
            finish();
            return;
        }
        ctx = this;
        // Volume keys then adjust the voice-call stream, the same stream used for the audio focus
        // request in requestAudioFocus.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 将音量调节切换到听筒

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);//初始数据

        root = findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tvTitle);//标题，显示设备cid
        tvTips = (TextView) findViewById(R.id.tvTips);//呼叫提示

        layCall = (RelativeLayout) findViewById(R.id.layCall);//没有接听
        layOk = (LinearLayout) findViewById(R.id.layOk);//已经接听
        lay_v_c = (LinearLayout) findViewById(R.id.lay_v_c);//挂断键

        iv_mic = (ImageView) findViewById(R.id.iv_mic);//麦克图标
        iv_mic.setOnClickListener(this);
        imgV = findViewById(R.id.imgV);//截图

        findViewById(R.id.iv_screenshot).setOnClickListener(this);
        findViewById(R.id.iv_hangup).setOnClickListener(this);//挂断
        findViewById(R.id.layCancel).setOnClickListener(this);//挂断接听
        findViewById(R.id.layRecv).setOnClickListener(this);//接听电话

        tvTitle.setText(cid);//设置CID
        tvTips.setText(cid + "," + getString(R.string.call_doorbell));

        // Must exist before playCalledSound below, which posts the 30 second timeout to it.
        handler = new WeakHandler(this);//定时器
        CallbackManager.getInstance().addObserver(this);
        // Assigns container, factory and videoView, which showDefultImg in onStart and every
        // playback method use.
        initVideo();// 初始化video相关 数据。
        // The first refresh runs 1.3 seconds after this initial load; later refreshes follow one
        // second apart.
        if (imgUrl != null) {//存在图片连接 可以获取图片显示。
            isShowPic = true;
            Glide.with(DoorBellCalledActivity.this).load(imgUrl).into(imgV);//加载图片
            imgV.postDelayed(picRefreshTask, 1300);
        }
        // Ringing starts at once and runs until answer, stop, or the 30 second timeout.
        playCalledSound();//播放 来电铃声


    }

    /**
     * Gates picRefreshTask; clearing it ends the refresh chain at its next run.
     */
    private boolean isShowPic;//是否界面展示

    @Override
    public void onBackPressed() {//返回按键
        super.onBackPressed();
        // Clearing isShowPic stops the picture refresh chain at its next run and isBacked the
        // wake-up retry; both hang-up buttons come through here too.
        isShowPic = false;
        isBacked = true;

    }


    /**
     * 图片每秒刷新一次
     */
    private int num_get_pic = 0;
    /**
     * Runs first 1.3 seconds after init and then every second. The counter grows before the check,
     * so runs 1 to 9 reload the picture and run 10 stops, giving ten loads in all with the one
     * from init, unless isShowPic turns false earlier.
     */
    private Runnable picRefreshTask = new Runnable() {
        @Override
        public void run() {
            num_get_pic++;
            if (num_get_pic < 10 && isShowPic) {//10次
                Glide.with(DoorBellCalledActivity.this).load(imgUrl).into(imgV);//加载图片
                imgV.postDelayed(picRefreshTask, 1000);
            }
        }
    };

    /**
     * Routes the mic, snapshot, hang-up and answer buttons registered in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_mic://是否打开麦克
                micBtnAction();
                break;
            case R.id.iv_screenshot:
                // A snapshot with the file flag true comes back through the factory's snapshot
                // callbacks, which hand it to savePic.
                factory.takeSnapshot(true, devWidth, devHeight);//截图并保存相册
                break;
            case R.id.layCancel://挂断
            case R.id.iv_hangup:
                // Both hang-up buttons only go back; the stream and ring are then stopped in
                // onStop.
                onBackPressed();
                break;
            // Answering stops the ring before connecting. openMic(false) enables the speaker with
            // the microphone off and requests audio focus.
            case R.id.layRecv://接听电话
                layCall.setVisibility(View.GONE);//初始电话布局隐藏
                layOk.setVisibility(View.VISIBLE);//电话布局显示
                stopMediaplayerOrVibrator();//停止设备来电振动 铃声
                startVideo();//开启播放视频
                openMic(false); //麦克关
                break;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_doorbell_called;
    }

    /**
     * Observers are added here and removed in onStop, so DP and sync callbacks only reach the
     * screen while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CallbackManager.getInstance().addDPObserver(this);
        CallbackManager.getInstance().addObserver(this);
        showDefultImg();//展示默认图片

    }

    /**
     * Leaving the visible state always drops the connection and silences the ring, so a call is
     * not resumed by coming back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CallbackManager.getInstance().removeDPObserver(this);
        CallbackManager.getInstance().delObserver(this);
        stopVideo();//停止视频播放
        stopMediaplayerOrVibrator();//停止 来电 声音，振动。
    }

    /**
     * A snapshot without the file flag goes to the cover and the memory cache, which showDefultImg
     * reads the next time the screen starts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPlaying) {
            factory.takeSnapshot(false, devWidth, devHeight);//刷新封面图并缓存
        }
    }

    /**
     * show起调用
     */
    protected void playCalledSound() {
        // In vibrate mode the vibrator repeats from index 2, so after the first pass it cycles 100
        // ms off and 1000 ms on. In normal mode a looping tone plays. In silent mode neither runs,
        // but the timeout is still armed.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentMode = audioManager.getRingerMode();
        if (currentMode == AudioManager.RINGER_MODE_VIBRATE) {//设备振动提醒
            vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
            long[] pattern = {100, 1000, 100, 1000};   // 停止 开启 停止 开启
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(pattern, 2);           //从下标2开始循环振动
            }
        } else if (currentMode == AudioManager.RINGER_MODE_NORMAL) {//声音提醒
            // The player is built once and reused; start is skipped when it already plays, so
            // repeated calls do not restart the tone.
            if (mPlayer == null) {
                mPlayer = MediaPlayer.create(DoorBellCalledActivity.this, R.raw.doorbell_called);
                mPlayer.setLooping(true);//设为循环播放
            }
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
        // Removing the pending timeout first makes a repeated call restart the 30 second window
        // instead of stacking two stops.
        handler.removeMessages(HANDLER_PLAYSOUND_30S);
        handler.sendEmptyMessageDelayed(HANDLER_PLAYSOUND_30S, CALLING_TIME_OUT);//30秒后停止铃声
    }

    /**
     * 停止铃声、停止震动
     */
    private void stopMediaplayerOrVibrator() {
        // At most one of the two is stopped per call: the player if it exists and is playing,
        // otherwise the vibrator. Each reference is nulled so a second call finds nothing left for
        // that one.
        if (mPlayer != null && mPlayer.isPlaying()) {//设备铃声
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        } else if (vibrator != null && vibrator.hasVibrator()) {//手机提醒 震动停止
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * An offline device gets the error style and no cover. Otherwise the cover is the last
     * snapshot cached for this cid, or a loading background when none is cached.
     */
    private void showDefultImg() {
        if (!DeviceParamUtil.isDevOnLine(dev.net)) {
            container.setExceptionStyle(R.string.OFFLINE_ERR);
            return;
        }

        container.resetPlayCtrl();

        String bitmapLrucache = LruCacheUtils.isExit(dev.cid);
        if (!TextUtils.isEmpty(bitmapLrucache)) {
            Bitmap bitmap = LruCacheUtils.getPicFromMemory(dev.cid);
            container.getCover().setImageBitmap(bitmap);
        } else {
            container.getCover().setBackgroundResource(R.mipmap.bg_loading);
        }
    }

    /**
     * Devices with the LITEOS_DEVICE property are reconnected and sent a wake-up. A retry every 3
     * seconds resends it until TRANSPORT_READY sets isConnected, the user backs out, or the app
     * goes to the background. Other devices connect once. Control view 1 stays up until the first
     * frames arrive.
     */
    private void startVideo() {
        boolean lowDev = loader.hasProperty(dev.os, "LITEOS_DEVICE");
        Log.i(TAG, "qwe...startVideo() os=" + dev.os + " isLowDev=" + lowDev);
        if (lowDev) {
            PlayUtils.getInstance().disconnect(dev.cid);
            PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
            sendWakeupCmd();
            isConnected = false;
            isConnectTimeout = false;
            handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 3000L);
        } else {
            PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
        }
        container.showCtrlViewByIndex(1);
        isPlaying = true;
        isLoading = true;
    }


    /**
     * Undoes startVideo: drops the connection, clears the play and loading flags and shows the
     * cover again. In portrait it also cancels the pending hide message and resets the controls.
     */
    private void stopVideo() {
        PlayUtils.getInstance().disconnect(dev.cid);
        isPlaying = false;
        isLoading = false;
        container.hideCover(false, 0);//显示
        if (!horizontal) {
            //横屏下不隐藏控制条
            handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
            container.resetPlayCtrl();
        }

        // Pairs with the setDrawingCacheEnabled(true) in initVideo.
        videoView.setDrawingCacheEnabled(false);
        videoView.destroyDrawingCache();
    }

    private static final int HANDLE_GET_SLEEP_STATUS = 106;
    private static final int HANDLE_GET_1027_CMD = 110;
    private static final int HANDLE_GET_SD_STATUS = 111;

    /**
     * Builds the JSON {"wakeup":1} and forwards it as DP 0x0401 through set20224DP; only a failing
     * put is caught, and it is just logged.
     */
    private void sendWakeupCmd() {
        Log.i(TAG, "qwe...sendWakeupCmd() send wakeup");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("wakeup", 1);
            set20224DP(0x0401, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the string's bytes, in the platform default charset, with the current time into a
     * DPMsg and forwards it to this device's cid with the action built from getAction(0, 1, 2).
     */
    public void set20224DP(int id, String value) {

        DP.DPMsg dp = new DP.DPMsg(id, System.currentTimeMillis(), value.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, action, dp);

    }

    /**
     * Read from preferences in updateDevMountMode; 1 selects wall mount, any other value top
     * mount.
     */
    private int perspective;
    private boolean isPanoramic;

    /**
     * Chosen by device os in initVideo; a nonzero view type marks the device as panoramic.
     */
    private VideoViewFactory factory;
    /**
     * Parsed from the stored resolution by initResolution; both stay 0 until a resolution is
     * known, and setReslution does nothing while they are 0.
     */
    private int devWidth, devHeight;//设备分辨率
    /**
     * The last panoramic config string applied; setDetails skips a string equal to it.
     */
    private String devConfig;

    /**
     * A panoramic device gets its stored round config and mount mode, then two gyro config
     * requests are sent. initResolution must come before setReslution because the latter sizes the
     * view from devWidth and devHeight.
     */
    private void initVideo() {
        container = (VideoContainer) findViewById(R.id.container);
        factory = VideoViewFactoryUtil.getPlayView(this, dev.os);
        videoView = factory.getView();
        isPanoramic = factory.getViewType() != 0;
        if (isPanoramic) {
            setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
            updateDevMountMode(); // 更新壁挂还是吸顶模式
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "tly").toBytes());
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "round").toBytes());
        }
        container.addVideoView(videoView);
        videoView.setDrawingCacheEnabled(true);
        addVideoListener();
        initResolution();
        setReslution();
        container.setOnPlayerListener(this);

        loader = PropertiesLoader.getInstance();
        // 设置云台设备的控制条
        container.setLoader(loader.hasProperty(dev.os, "GUNBALL"));
        container.setDev(dev, loader.hasProperty(dev.os, "GUNBALL"));
        container.getCover().setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (horizontal) {
                    handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
                    // In landscape a cover tap toggles the controls, but an enabled rocker forces
                    // them to the hidden state.
                    hideCtrlState = !hideCtrlState || mRockerControllerEnabled;
                    container.hideLandCtrl(hideCtrlState);
                    handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000L);
                }
            }
        });
        container.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.refreshPlay();
            }
        });
    }

    /**
     * True means the controls are hidden; taps toggle it and a resolution notice sets it back to
     * true.
     */
    private boolean hideCtrlState = true;
    private static final int HIDE_CTRL_VIEW_DELAY = 100;
    private boolean mRockerControllerEnabled = false;

    /**
     * Selects the landscape branches in setReslution, stopVideo and tap handling.
     */
    private boolean horizontal = false; // 是否是水平放置
    /**
     * Only a permanent focus loss is acted on, by abandoning focus; transient losses are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(this);//停止播放 释放音频焦点
            }
        }
    };

    /**
     * The wanted mic state. It flips on every tap before the permission check, so the flag and
     * icon change even when permission is then refused.
     */
    private boolean wantOpenMic = false;

    /**
     * 麦克
     */
    public void micBtnAction() {
        // The icon is chosen from the old value, so turning the mic on shows the talk icon.
        // Without the record permission, an explanation dialog and then the system request come
        // first; the mic only changes on grant.
        if (wantOpenMic) {
            iv_mic.setImageResource(R.drawable.full_screen_icon_nottalk_normal);
        } else {
            iv_mic.setImageResource(R.drawable.full_screen_icon_talk_normal);
        }
        wantOpenMic = !wantOpenMic;
        if (hasPermission(new String[]{Manifest.permission.RECORD_AUDIO})) {
            openMic(wantOpenMic);
        } else {
            AuthDialog.show(this, getString(R.string.sound_auth), new AuthDialog.AuthDialogListener() {
                @Override
                public void agree() {
                    requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, new BaseActivity.PermissionsCall() {
                        @Override
                        public void okPermissions() {
                            openMic(wantOpenMic);
                        }

                        @Override
                        public void notPermissions(ArrayList<String> permissions) {

                        }
                    });
                }

                @Override
                public void disAgree() {

                }
            });
        }
    }

    /**
     * 打开麦克功能
     *
     * @param isOpen false 关闭  true 打开
     */
    private void openMic(boolean isOpen) {
        // The speaker is always enabled and only the microphone follows isOpen. The same state is
        // sent to the device in a MsgAudioControl before audio focus is requested.
        JniPlay.EnableSpeaker(true);
        JniPlay.EnableMike(isOpen);
        JniPlay.SendBytes(new MsgAudioControl(dev.cid, true, isOpen).toBytes());//采集其他端声音
        requestAudioFocus(true);//请求音频焦点
    }

    /**
     * A true argument requests full focus on the voice-call stream, a false one gives it up.
     * Either way HANDLE_SPEARK is posted one second later.
     */
    private void requestAudioFocus(boolean requset) {//请求音频焦点
        if (requset) {
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener);//停止播放 释放音频焦点
        }
        handler.sendEmptyMessageDelayed(HANDLE_SPEARK, 1000); //1秒后 执行
    }

    /**
     * The message number is taken as an ordinal of MSG_TO_UI; numbers past the last constant are
     * ignored.
     */
    @Override
    public void handleMsg(int msg, Object data) {
        super.handleMsg(msg, data);
        int len = CallMessageCallBack.MSG_TO_UI.values().length;
        if (msg >= len) return;
        switch (CallMessageCallBack.MSG_TO_UI.values()[msg]) {
            case RECV_DISCONN://挂断链接
                // A disconnect only tears the stream down and shows the failure style while
                // isConnectTimeout is set; otherwise it is ignored here.
                if (isConnectTimeout) {
                    PlayUtils.getInstance().disconnect(dev.cid);
                    isPlaying = false;
                    container.setExceptionStyle(R.string.UPDATE_FAIL);
                }
                break;
            case TRANSPORT_READY:
                Log.i(TAG, "qwe...isConnected = true");
                // A ready transport ends the LITEOS wake-up retry loop at its next run.
                isConnected = true;
                isConnectTimeout = false;
                break;
            // The resolution bytes are stored as a string, parsed into devWidth and devHeight, and
            // used to size the view before rendering starts into videoView. The controls start
            // hidden and the cover is removed.
            case NOTIFY_RESOLUTION: // 宽高分辨率
                String str = new String((byte[]) data);//分辨率
                Log.i(TAG, "qwe...分辨率返回 resolution: " + str);
                PreferenceUtil.setResolution(this, dev.cid, str);
                initResolution();
                setReslution();
                // 开始渲染
                PlayUtils.getInstance().startRender(dev.cid + TAG, videoView);
                container.showCtrlViewByIndex(0);//控制
                isPlaying = true;
                hideCtrlState = true;//控制条隐藏
                container.hideCtrl(hideCtrlState);
                container.hideCover(true);//隐藏图片,黑洞展示
                break;

            case NOTIFY_RTCP://帧率等统计数据
                // The statistics string is split on "x" and its first field is the frame rate. A
                // zero rate returns before isLoading is cleared, so the loading view stays until
                // real frames arrive.
                String[] ss = new String((byte[]) data).split("x");
                int num = StringUtils.toInt(ss[0]);
                container.setFlowValue(ss);
                LogUtils.i("why failed frameRate " + num);
                if (num == 0) return;
                // Only the first nonzero rate after startVideo switches to control view 0 with the
                // controls hidden; isLoading is false afterwards.
                if (isPlaying && isLoading) {
                    container.showCtrlViewByIndex(0);
                    container.hideCtrl(true);
                }
                isLoading = false;
                break;
            case MSGPACK_MESSAGE:
                MsgHeader header = (MsgHeader) data;
                // A 1070 response counts only when its caller is this screen's cid and ret is 0;
                // of its list only the first url is logged.
                if (1070 == header.msgId) {
                    LogUtils.i("qwe....到这里了");
                    RspMsgHeader rspMsgHeader = (RspMsgHeader) header;
                    if (TextUtils.equals(rspMsgHeader.caller, cid) && rspMsgHeader.ret == 0) {
                        MsgBellCallListRsp msg1070 = (MsgBellCallListRsp) rspMsgHeader;
                        LogUtils.i("qwe....到这里了 1111");
                        if (msg1070.data.size() > 0) {
                            LogUtils.i("qwe....到这里了 url=" + msg1070.data.get(0).url);

                        }
                    }
                }
                break;
        }
    }

    /**
     * 保存画面到SD卡
     */
    private void savePic(final Bitmap bitmap) {
        // The file name is the local time to the second plus ".png", so two saves in the same
        // second use the same name. The bitmap is written on the calling thread, the copy to DCIM
        // and the media broadcast run on a new thread, and the animation is requested without
        // waiting for them.
        SimpleDateFormat inputTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        final String url = PathGetter.getJiaFeiGouPhotos() + inputTime.format(new Date()) + ".png";
        BitmapUtil.saveBitmap2file(bitmap, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileCamera = new File(url);
                Utils.saveFileToDCIMCamera(ctx, fileCamera, true);
                Utils.sendBroad2System(ctx, url);
            }
        }).start();
        handler.sendEmptyMessage(HANDLE_SAVE_PIC);
    }

    /**
     * Posting to layOk runs the shot animation on the UI thread even when the request came from
     * elsewhere.
     */
    private void savePicAnimation() {
        layOk.post(new Runnable() {
            @Override
            public void run() {
                new ShotPhotoAnimation(ctx, layOk);
            }
        });
    }

    /**
     * The mode is stored in preferences first. The switcher update is moved to the UI thread
     * because onSyncData calls this method, and it is skipped for GUNBALL devices.
     */
    private void setStreamModeByDP(final int streamMode) throws IOException {
        PreferenceUtil.setStreamMode(ctx, dev.cid, streamMode);
        LogUtils.e("setStreamModeByDP mode: " + streamMode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loader.hasProperty(dev.os, "GUNBALL")) {
                    container.setSwitcherIndex(streamMode);
                }
            }
        });
    }

    /**
     * Only sync id 20211 is handled. Of the unpacked list only the first DP counts, and only id
     * 0x201 with an integer stream mode is acted on; an empty list or a null entry ends early, and
     * an unpack IOException is logged.
     */
    @Override
    public void onSyncData(int id, byte[] data) {
        if (id == 20211) {
            try {
                DP.ReceivedDP receivedDP = MsgPackUtils.unpack(data, DP.ReceivedDP.class);
                if (receivedDP.list == null || receivedDP.list.size() == 0) return;
                LogUtils.i("[" + receivedDP.mId + " " + receivedDP.caller + " " + receivedDP.callee
                        + " " + receivedDP.seq + " dataSize:" + receivedDP.list.size() + "]");
                DP.DPMsg dpMsg = receivedDP.list.get(0);
                if (dpMsg == null) return;
                long msgId = dpMsg.id;
                if (msgId == 0x201) { //513 码流模式
                    int i = MsgPackUtils.unpackInt(dpMsg.value);
                    setStreamModeByDP(i);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the saved perspective and maps 1 to wall mount, any other value to top mount.
     */
    private void updateDevMountMode() {
        perspective = PreferenceUtil.getPerspectiveMode(ctx, dev.cid);
        factory.setMountMode(perspective ==
                1 ? VideoViewFactory.MountMode.WALL : VideoViewFactory.MountMode.TOP);
    }

    /**
     * An empty string applies the top preset. A string equal to devConfig is skipped. For os 0x87
     * the video size is forced to 2048x1536 before the camera parameters are derived. devConfig is
     * updated before parsing, so a string that fails to parse is not tried again.
     */
    private void setDetails(String string) {//设置视角
        if (!isPanoramic) return;
        if (!TextUtils.isEmpty(string)) {
            try {
                if (!string.equals(devConfig)) {
                    devConfig = string;
                    Details details = new Gson().fromJson(string, Details.class);
                    if (dev.os == 0x87) {
                        details.videoHeight = 1536;
                        details.videoWidth = 2048;
                    }
                    if (details != null) {
                        CameraParam cameraParam = PlayUtils.getInstance().getCameraParam(details, dev.os);
                        LogUtils.i(dev.cid + " setConfigV360:" + details);
                        factory.configV360(cameraParam);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.w("set defult CameraParam ....");
            factory.configV360(CameraParam.getTopPreset());
        }
    }

    /**
     * The factory's view, added to the container in initVideo and scaled and pivoted by the touch
     * code below.
     */
    private TextureView videoView;

    /**
     * Both snapshot callbacks send file snapshots to savePic, and all others to the cover and the
     * memory cache. Only onSnapshot first merges the bitmap through mergeBitmap. handleMessage is
     * called directly, so the cover is set on the calling thread right away and not queued.
     */
    private void addVideoListener() {
        factory.setVideoEventListener(new VideoViewFactory.VideoEventListener() {
            @Override
            public void onSingleTap(float x, float y) {
                clickVideoView();
            }

            @Override
            public void onSnapshot(Bitmap bitmap, boolean isToFile) {
                if (bitmap == null) return;
                if (isToFile) {
                    savePic(bitmap);
                } else {
                    bitmap = BitmapUtil.mergeBitmap(bitmap);
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEventReflect(event);
            }

            /**
             *
             * @param bitmap 图片
             * @param isToFile 是否保存到文件
             */
            @Override
            public void onTakeSnapshot(Bitmap bitmap, boolean isToFile) {
                if (bitmap == null) return;
                if (isToFile) {
                        savePic(bitmap);//保存图片
                } else {
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }
        });
    }

    //保存图片到内存缓存
    private void saveBitmaptoCache(Bitmap bitmap) {
        LruCacheUtils.savePicToMemory(dev.cid, bitmap);
    }

    /**
     * Toggles the controls. In landscape an enabled rocker keeps them hidden; any pending hide
     * message is replaced by one due in 3 seconds.
     */
    private void clickVideoView() {
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        hideCtrlState = !hideCtrlState;
        if (horizontal) {
            hideCtrlState = mRockerControllerEnabled || hideCtrlState;
            container.hideLandCtrl(hideCtrlState);
        } else {
            container.hideCtrl(hideCtrlState);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000L);
    }


    @Override
    public void onDpCallback(DP.MHeader mHeader) {

    }


    @Override
    public void onPlayButtonUiChanged(CompoundButton v, boolean checked) {

    }

    /**
     * Zoom range for the pinch gesture in onTouchEventReflect; the view's scale never drops below
     * SCALE_MIN through it.
     */
    private static final int SCALE_MIN = 1;
    public static final int SCALE_MAX = 10;
    /**
     * Fingers currently down, counted from the down and up actions; 1 means pan and 2 means pinch.
     */
    private int point_num;

    /**
     * Position of the first finger at ACTION_DOWN; pan offsets and the tap test are measured from
     * it, and it is reset to 0 on release.
     */
    private double downX = 0;
    private double downY = 0;

    /**
     * Cleared once a pinch moves, so the rest of that gesture neither pans nor counts as a tap;
     * set again on the final release.
     */
    private boolean isCanMove = false;
    /**
     * Finger spacing at the last pinch step; each move compares the new spacing with it.
     */
    private double oldDist = 0;
    /**
     * Set on release when the view is zoomed and the finger moved more than 1 px; such a release
     * is not a tap.
     */
    private boolean isMoving = false;
    private double moveDist = 0;

    /**
     * Every event is consumed. With videoView missing the gesture is swallowed with no effect.
     */
    public boolean onTouchEventReflect(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        if (videoView == null) {
            return true;
        }
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 第一个点按下
                point_num = 1;
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                isCanMove = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 第二个点按下
                oldDist = spacing(motionEvent);
                point_num++;
                break;
            case MotionEvent.ACTION_MOVE:  // 手指移动
                // Each move adds the whole offset since ACTION_DOWN to the current pivot, in the
                // opposite direction, and setSelfPivot clamps the result.
                if (point_num == 1) {
                    double disX = motionEvent.getX() - downX;
                    double disY = motionEvent.getY() - downY;
                    if (isCanMove) {
                        setSelfPivot((float) -disX, (float) -disY);
                    }
                } else if (point_num == 2) {
                    moveDist = spacing(motionEvent);
                    // Zoom grows by the change in finger spacing since the last move divided by the
                    // view width; e.g. on a 1000 px wide view at scale 1, spreading from 200 to
                    // 400 px gives 1.2. Results below SCALE_MIN are pinned to it, and results of
                    // SCALE_MAX or more are not applied.
                    float scaleX = (float) (videoView.getScaleX() + (moveDist - oldDist) / videoView.getWidth());
                    oldDist = moveDist;
                    // A scale of exactly SCALE_MIN is not reapplied; that is harmless because it
                    // already equals the floor.
                    if (scaleX > SCALE_MIN && scaleX < SCALE_MAX) {
                        setScale(scaleX);
                    } else if (scaleX < SCALE_MIN) {
                        setScale(SCALE_MIN);
                    }
                    setSelfPivot((float) -(motionEvent.getX() - downX), (float) -(motionEvent.getY() - downY));
                    isCanMove = false;
                }
                break;
            case MotionEvent.ACTION_UP: //最后一个点抬起
                point_num = 0;
                // At scale 1 even a long drag does not count as moving: dragging 50 px and lifting
                // with one finger still toggles the controls.
                if (videoView.getScaleX() > SCALE_MIN && (Math.abs(motionEvent.getX() - downX) > 1.0 || Math.abs(motionEvent.getY() - downY) > 1.0)) {
                    isMoving = true;
                } else {
                    isMoving = false;
                }
                if (pointerCount == 1 && !isMoving && isCanMove) {
                    clickVideoView();
                }
                isCanMove = true;
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP: //非最后一个点抬起
                point_num--;
                break;
        }
        return true;
    }

    /**
     * Keeps the new pivot inside the view. On a 640x360 view a pivot of (100, -20) becomes (100,
     * 0), and (-5, -5) becomes (0, 0).
     */
    private void setSelfPivot(float x, float y) {
        float pivotX = videoView.getPivotX() + x;
        float pivotY = videoView.getPivotY() + y;
        if (pivotX < 0 && pivotY < 0) {
            pivotX = 0;
            pivotY = 0;
        } else if (pivotX > 0 && pivotY < 0) {
            if (pivotX > videoView.getWidth()) {
                pivotX = videoView.getWidth();
            }
            pivotY = 0;
        } else if (pivotX < 0 && pivotY > 0) {
            if (pivotY > videoView.getHeight()) {
                pivotY = videoView.getHeight();
            }
            pivotX = 0;
        } else {
            if (pivotX > videoView.getWidth()) {
                pivotX = videoView.getWidth();
            }
            if (pivotY > videoView.getHeight()) {
                pivotY = videoView.getHeight();
            }
        }
        setPivot(pivotX, pivotY);
    }

    /**
     * Distance between the first two pointers, or 0 when any other number is down; e.g. points at
     * (0,0) and (300,400) give 500.
     */
    private double spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    /**
     * Manually set the position of the pivot point.
     *
     * @param px the x coordinate of the pivot position
     * @param py the y coordinate of the pivot position
     */
    public void setPivot(float px, float py) {
        // Pivot changes only matter together with setScale; they move the point the zoom grows
        // from.
        videoView.setPivotX(px);
        videoView.setPivotY(py);
    }

    /**
     * Scales the renderer to simulate zoom functionality
     *
     * @param factor factor of the renderer will scale.
     */
    public void setScale(float factor) {
        // The same factor on both axes keeps the video's aspect ratio while zooming.
        videoView.setScaleX(factor);
        videoView.setScaleY(factor);
    }


    /**
     * Screen size as last computed in setReslution, after the orientation swap.
     */
    private int width;
    private int height;

    public static final int TO_SET_DEVICE = 1;
    private static final int TO_SET_PERSPECTIVE = 2;

    /**
     * Accepts either "WxH" or text before a comma followed by "WxH"; e.g. "a,1920x1080" gives 1920
     * by 1080. With no stored value the fields keep their previous values.
     */
    private void initResolution() {
        String resolution = PreferenceUtil.getResolution(this, dev.cid);
        if (TextUtils.isEmpty(resolution)) return;
        if (resolution.contains(",")) {
            String resolutionStr = resolution.split(",")[1];
            String[] split = resolutionStr.split("x");
            devWidth = StringUtils.toInt(split[0]);
            devHeight = StringUtils.toInt(split[1]);
        } else {
            String[] split = resolution.split("x");
            devWidth = StringUtils.toInt(split[0]);
            devHeight = StringUtils.toInt(split[1]);
        }
    }

    /**
     * Above API 25 the screen size is swapped so width and height match the horizontal flag.
     * Panoramic views get a square area in portrait. Other views get a height in the device's
     * ratio, capped at the screen height.
     */
    private void setReslution() {
        if (devHeight == 0 && devWidth == 0) return;
        width = DensityUtil.getScreenWidth(this);
        height = DensityUtil.getScreenHeight(this);
        if (Build.VERSION.SDK_INT > 25) {
            LogUtils.w("未处理前的分辨率为: " + width + "*" + height);
            if (horizontal) { // 如果是水平放置,但是高却大于宽，交换之
                if (width < height) {
                    // Three XOR steps swap width and height in place; e.g. 1080 and 2340 become
                    // 2340 and 1080.
                    width = width ^ height;
                    height = height ^ width;
                    width = width ^ height;
                }
            } else { // 如果是垂直放置,但是宽却大于高，交换之
                if (width > height) {
                    width = width ^ height;
                    height = height ^ width;
                    width = width ^ height;
                }
            }
        }
        LogUtils.w("最终的屏幕分辨率是: " + width + "*" + height);
        if (isPanoramic) { // 全景模式
            int isHeight = horizontal ? height : width;
            container.setReslution(width, isHeight, isHeight, horizontal);
        } else {
            // 按设备分辨率等比计算高度，不超过屏幕高度
            int isHeight = devHeight * width / devWidth > height ? height : devHeight * width / devWidth;
            container.setReslution(width, horizontal ? height : isHeight, isHeight, horizontal);
            if (horizontal) { // 横向放置
                Log.i("setHorizontalStyle", "竖屏");
                // The pivot goes to the bottom-right corner and the scale back to 1, so any
                // earlier zoom is undone.
                videoView.setPivotX(width);
                videoView.setPivotY(height);
                videoView.setScaleX(1);
                videoView.setScaleY(1);
            } else { // 垂直放置
                Log.i("setHorizontalStyle", "横屏");
                videoView.setPivotX(width);
                videoView.setPivotY(isHeight);
                videoView.setScaleX(1);
                videoView.setScaleY(1);
            }
        }
    }

    private boolean showUseCase = false;
    /**
     * True from startVideo until the first RTCP report with a nonzero frame rate.
     */
    private boolean isLoading = false;//有帧来激活

    /**
     * Holds the screen only weakly, so delayed messages such as the 30 second ring timeout do not
     * keep it alive; a message arriving after collection is dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<DoorBellCalledActivity> weak;

        WeakHandler(DoorBellCalledActivity ac) {
            weak = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            DoorBellCalledActivity usecaseAc = weak.get();
            if (usecaseAc == null) return;
            switch (msg.what) {
                case HANDLER_PLAYSOUND_30S: // 30秒后停止铃声、振动
                    usecaseAc.stopMediaplayerOrVibrator();
                    break;
                case HANDLE_SEND_WAKEUP_CMD: //发送唤醒数据包
                    // Each retry resends the wake-up, reconnects and schedules itself again in 3
                    // seconds; the loop ends at the first run that finds a connection, a back
                    // press, or the app in the background.
                    if (!usecaseAc.isConnected && (!usecaseAc.isBacked && !AppBackgroundChecker.getInstance().isBackground())) {
                        usecaseAc.sendWakeupCmd();
                        PlayUtils.getInstance().disconnect(usecaseAc.dev.cid);
                        PlayUtils.getInstance().connectToPeer(usecaseAc.dev.cid, false, usecaseAc.dev.os, 0);
                        usecaseAc.handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 3000L);
                    }
                    break;
                case HANDLE_PIC://图片
                    // The bitmap rides in msg.obj and becomes the container's cover image.
                    usecaseAc.container.setCoverImg((Bitmap) msg.obj);//默认图片设置
                    break;
                case HANDLE_SAVE_PIC:
                    usecaseAc.savePicAnimation();
                    break;

            }
        }
    }


}
