/*
 * Plays one camera's live video and drives its controls: stream quality, speaker and mic,
 * snapshots, pan-tilt and zoom, presets, and the cloud and SD history entries. init resolves the
 * device from the CIDINFO extra (or, in AP mode, from the static apDevice) and builds the views
 * from device properties; onStart checks the device and calls startPlay, and onStop ends the
 * session through doStopVideo. startPlay connects at once for most devices, but low-power devices
 * reached through the server are woken by WeakHandler loops that poll and reconnect until a
 * transport event sets isConnected or the sleep-status budget sets isConnectTimeout. Transport and
 * push events arrive in handleMsg and processMsg and forwarded DP replies in onDpCallback;
 * NOTIFY_RESOLUTION is what starts rendering. The flags isPlaying, isLoading, horizontal,
 * hideCtrlState and STOPTAG are shared by all these paths and decide what the overlay shows.
 */
package com.prinono.netcam.activity.device;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.cylan.panorama.CameraParam;
import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.listener.RobotSyncCallBack;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgAudioControl;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgCidSdcardFormat;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.bean.MsgPush;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOffline;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOnline;
import com.telberix.agreement.msgpack.bean.MsgSyncLogout;
import com.telberix.agreement.msgpack.bean.MsgSyncSdcard;
import com.telberix.agreement.msgpack.bean.RegisterFacePush;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.MsgDevGYROCfgReq;
import com.telberix.agreement.msgpack.response.Details;
import com.telberix.agreement.msgpack.response.MsgCidSdcardFormatRsp;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspRound;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspTly;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgSet;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.APPContants;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.CloudInfoActivity;
import com.prinono.netcam.activity.WebViewKarlActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.adapter.PtzCollectAdapter;
import com.prinono.netcam.activity.device.listener.PlayStateListener;
import com.prinono.netcam.activity.device.safe.SafeProtectActivity;
import com.prinono.netcam.activity.device.utils.ShotPhotoAnimation;
import com.prinono.netcam.activity.device.view.RockerControllerView;
import com.prinono.netcam.activity.device.view.Switcher;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.dialog.AuthDialog;
import com.prinono.netcam.dialog.LowBatteryDialog;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ZoomDialogUtils;
import com.prinono.netcam.dp.bean.DeviceZoomEnter;
import com.prinono.netcam.dp.bean.GunballParamsEnter;
import com.prinono.netcam.dp.bean.GunballParamsSettingEnter;
import com.prinono.netcam.dp.bean.GunballVideoEnter;
import com.prinono.netcam.dp.bean.LuBatteryEnter;
import com.prinono.netcam.dp.bean.LuPowerEnter;
import com.prinono.netcam.dp.bean.PresetCollect;
import com.prinono.netcam.dp.bean.PresetCollectList;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.dp.bean.ZoomEnter;
import com.prinono.netcam.dp.bean.ZoomPtzEnter;
import com.prinono.netcam.engine.ClientUDP;
import com.prinono.netcam.engine.LuICCIDFlowCenter;
import com.prinono.netcam.receiver.HeadsetPlugObserver;
import com.prinono.netcam.util.BitmapUtil;
import com.prinono.netcam.util.LruCacheUtils;
import com.prinono.netcam.util.OrientationListener;
import com.prinono.netcam.util.OrientationUtil;
import com.prinono.netcam.util.PlayUtils;
import com.prinono.netcam.util.VideoViewFactoryUtil;
import com.prinono.netcam.versionManage.DidAndIccidCheck;
import com.prinono.netcam.view.MotionDectionView;
import com.prinono.netcam.widget.TouchImageView;
import com.prinono.netcam.widget.VideoViewFactory;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.dialog.EditDialogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;
import com.ys.module.util.app.ActivityCollectorUtils;
import com.ys.module.util.px.DensityUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The container, headset observer, orientation utility, callback manager, both rocker views and
 * DPManager are handed this instance as their listener, in init, initView,
 * registerOrUnRegisterReceiver and onStart. Their callbacks therefore all land here and share the
 * same playback flags. A maintainer adding a callback must keep it consistent with isPlaying,
 * isConnected and horizontal.
 */
public class PlayerVideoActivity extends BaseSessionActivity implements VideoContainer.PlayCtrlLinstener,
        HeadsetPlugObserver.OnHeadsetPlugListener, OrientationListener, PlayStateListener,
        RobotSyncCallBack, ClientUDP.IMountModeListener, RockerControllerView.OnEdgeChangeCallback,
        RockerController.RockerCommandFeedbackCallback, View.OnClickListener, DPManager.DPCallback {

    private static final String TAG = "PlayerVideoActivity";
    public static final int SCALE_MAX = 10;
    /**
     * Request code for DeviceSettingActivity. In onActivityResult its "handler" extra either
     * renames the title ("alias") or closes the player ("unbindcid").
     */
    public static final int TO_SET_DEVICE = 1;
    /**
     * Result code handled in onActivityResult by pushing the stored perspective (mount) mode to
     * the device, both through the server and by UDP broadcast.
     */
    private static final int TO_SET_PERSPECTIVE = 2;
    /**
     * HIDE_CTRL_VIEW_DELAY and the HANDLE_* values are message codes for WeakHandler, not
     * durations. The 3000 ms auto-hide delay is passed separately with each send.
     */
    private static final int HIDE_CTRL_VIEW_DELAY = 100;
    private static final int HANDLE_PIC = 101;
    private static final int HANDLE_SAVE_PIC = 102;
    private static final int HANDLE_SPEARK = 103;
    /**
     * HANDLE_RE_PLAY refreshes the container's play state when handled; doStopVideo removes any
     * pending one.
     */
    private static final int HANDLE_RE_PLAY = 105;
    private static final int HANDLE_GET_SLEEP_STATUS = 106; // 获取是否休眠的状态
    private static final int HANDLE_SEND_WAKEUP_CMD = 109;
    private static final int HANDLE_GET_1027_CMD = 110;  // 获取电池电量
    private static final int HANDLE_GET_SD_STATUS = 111;   // 获取SD 状态
    private static final int HANDLE_CONNECT_CMD = 202;  // 定时重新连接
    private static final int HANDLE_RESTART_VIDEO = 200;
    private static final int HANDLE_SEND_WAKEUP_SYSTEM_STATUS = 201;  // 查询设备系统状态
    /**
     * Static hand-off for AP direct mode. init reads it instead of looking up CIDINFO when the
     * isAPLive extra is true, so the caller must set it before starting this activity.
     */
    public static MsgCidData apDevice;
    /**
     * Views bound by ButterKnife from activity_player_video. The portrait set (layBar1 to layBar4
     * and the layPtz* views) and the landscape set (ico_land_* and the *Land views) mirror each
     * other, so selection and enabled state are usually applied to both.
     */
    @BindView(R.id.play_container)
    RelativeLayout play_container;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.lay_mdView)
    LinearLayout lay_mdView;
    @BindView(R.id.mdView)
    MotionDectionView mdView;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.container)
    VideoContainer container;
    @BindView(R.id.tv_hd)
    TextView tv_hd;
    @BindView(R.id.img_listen)
    ImageButton img_listen;
    @BindView(R.id.ico_land_listen)
    ImageView ico_land_listen;
    @BindView(R.id.img_full)
    ImageView img_full;
    @BindView(R.id.ll_ctrl_layout)
    View ll_ctrl_layout;
    @BindView(R.id.layTakePic)
    View layTakePic;
    @BindView(R.id.layRecord)
    View layRecord;
    @BindView(R.id.layTalk)
    View layTalk;
    @BindView(R.id.layPtz)
    View layPtz;
    @BindView(R.id.layPower)
    View layPower;
    @BindView(R.id.lay_cloud_buy)
    View layCloudBuy;
    @BindView(R.id.lay4G)
    View lay4G;
    @BindView(R.id.layCloud)
    View layCloud;
    @BindView(R.id.laySD)
    View laySD;
    @BindView(R.id.layLocationAdd)
    View layLocationAdd;
    @BindView(R.id.layShare)
    View layShare;
    @BindView(R.id.img_talk)
    ImageView img_talk;
    @BindView(R.id.iv_zoom)
    ImageView zoomScreen;
    @BindView(R.id.iv_ring_horizontal)
    ImageView ivRingHorizontal;
    @BindView(R.id.ico_land_title)
    TextView ico_land_title;
    @BindView(R.id.ico_land_back)
    ImageView ico_land_back;
    @BindView(R.id.ico_land_shot)
    ImageView hsaveSnapShot;
    @BindView(R.id.ico_land_takepic)
    ImageView ico_land_takepic;
    @BindView(R.id.ico_land_talk)
    ImageView ico_land_talk;
    @BindView(R.id.ico_land_record)
    ImageView ico_land_record;
    @BindView(R.id.tv_land_hd)
    TextView tv_land_hd;
    @BindView(R.id.layBar1)
    View layBar1;
    @BindView(R.id.layBar2)
    View layBar2;
    @BindView(R.id.layPtzDown)
    ImageView layPtzDown;
    @BindView(R.id.layPtzLeft)
    ImageView layPtzLeft;
    @BindView(R.id.layPtzUp)
    ImageView layPtzUp;
    @BindView(R.id.layPtzRight)
    ImageView layPtzRight;
    @BindView(R.id.layPtzAdd)
    View layPtzAdd;
    @BindView(R.id.layPtzCollect)
    View layPtzCollect;
    @BindView(R.id.layPtzDownLand)
    ImageView layPtzDownLand;
    @BindView(R.id.layPtzLeftLand)
    ImageView layPtzLeftLand;
    @BindView(R.id.layPtzUpLand)
    ImageView layPtzUpLand;
    @BindView(R.id.layPtzRightLand)
    ImageView layPtzRightLand;

    @BindView(R.id.layBar3)
    View layBar3;
    @BindView(R.id.layPtzPackUp)
    View layPtzPackUp;
    @BindView(R.id.layPtzReset)
    View layPtzReset;
    @BindView(R.id.layPtzSub)
    View layPtzSub;
    /**
     * Looked up by id in initView rather than bound. Made visible when a face registration push
     * (15011) reports success for this device.
     */
    ImageView faceMenuDot;

    TextView volumeMenu;
    View ptzSetting;
    /**
     * Set to laySD in initView. It is enabled or disabled by the online and offline sync messages,
     * and re-enabled when playback starts.
     */
    View historyVideo;
    View shareTv;
    View ossTv;
    View safeProtectLayout;
    @BindView(R.id.layLocationBack)
    View layLocationBack;
    @BindView(R.id.layLocationList)
    RecyclerView layLocationList;
    @BindView(R.id.layBar4)
    View layBar4;
    /**
     * Landscape rocker overlay. showLandRockerControllerView shows it, while
     * onLandCloseRockerPanelClicked and setVerticalStyle hide it.
     */
    @BindView(R.id.horizontal_rocker_panel)
    RelativeLayout mHorizontalRockerPanel;
    @BindView(R.id.rocker_controller)
    RockerControllerView mRockerController;
    @BindView(R.id.rocker_controller_land)
    RockerControllerView mLandRockerController;
    @BindView(R.id.ico_land_remote_rocker)
    ImageView mLandRockerMenu;

    // 播放相关
    private Context ctx;
    /**
     * The camera being shown, resolved in init. When it cannot be resolved the activity finishes,
     * and onStart, doStopVideo and onDestroy check for null for that case.
     */
    private MsgCidData dev;
    private WeakHandler handler;
    private AudioManager audioManager;
    private VideoViewFactory factory;
    /**
     * Screen size in pixels, oriented for the current mode and recomputed on each setReslution
     * call.
     */
    private int width;
    private int height;
    /**
     * Stream size parsed by initResolution from the stored resolution. Both stay 0 until a
     * resolution is known, which makes setReslution return early. The same pair is passed to every
     * snapshot and to the history screen.
     */
    private int devWidth;
    private int devHeight;
    /**
     * Stored mount mode for this device: 1 selects wall mounting and any other value top (ceiling)
     * mounting.
     */
    private int perspective;
    /**
     * Motion detection frame from the DP 1042 reply. It is kept so setReslution can draw it again
     * on mdView after the video is resized.
     */
    private int md_x = 0;
    private int md_y = 0;
    private int md_w = 0;
    private int md_h = 0;
    private PlayStateListener playStateListener;
    private HeadsetPlugObserver headsetPlugReceiver;
    private IncomingPhoneReceiver incomingReceiver;
    int gunballStatus = 0; // 1是开  0是关
    /**
     * True while the overlay controls are hidden. Taps flip it, and the delayed
     * HIDE_CTRL_VIEW_DELAY message sets it back to true.
     */
    boolean hideCtrlState = true;
    private boolean horizontal = false;
    private boolean isPanoramic;  //是否是全景
    private boolean isPlaying = false;  //是否正在播放
    boolean isConnected = false;  // 是否已经收到 RECV_READY
    boolean isConnectTimeout = false;  // 是否静默连接超时
    private boolean showUseCase = false;
    private PropertiesLoader loader;
    private boolean isLoading = false;
    private boolean isShowLowBattery = false;
    /**
     * Values seen in this class: 0 while playing, 1 after a stop reported through
     * onPlayerStateChange, and 2 after setExceptionStyle. setVerticalStyle resets the play
     * controls only for 1, so an error style stays on screen.
     */
    private int STOPTAG = 0;   // 退出视频 ，进入其它界面时设置界面的状态值
    private int recvZeroFrameRate = 0;
    private boolean isConnectHeadsetPlug;  //耳机是否插上
    /**
     * While true in landscape, taps cannot reveal the overlay, because every toggle ORs this flag
     * into hideCtrlState.
     */
    private boolean mRockerControllerEnabled = false;
    /**
     * Gesture state for onTouchEventReflect. point_num counts fingers down, downX and downY hold
     * the first touch, and oldDist holds the last two-finger spacing. isCanMove is cleared once a
     * pinch happens, so the final release is not treated as a tap.
     */
    private boolean isCanMove = false;
    private boolean isMoving = false;
    private int point_num = 0;
    private double oldDist = 0;
    private double moveDist = 0;
    private double downX = 0;
    private double downY = 0;

    private NotifyDialog firmwareUpgradeDialog;//固件升级状态弹框回调
    /**
     * Gives focus back only on permanent loss. Transient losses are ignored, so the current audio
     * routing stays as it is.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //失去焦点
                audioManager.abandonAudioFocus(this);
            }
        }
    };
    /**
     * Set by getCloudStatus. It decides whether the cloud button opens the recordings player or
     * the info and purchase page.
     */
    private boolean isCloudOpen = false;
    /**
     * Local digital zoom step from 1 to 40, used by setZoom when the device reports no optical
     * zoom. The scale is (zoomSize - 1) / 5 + 1, so step 1 gives 1.0 and step 40 gives 8.8.
     */
    int zoomSize = 1;
    PtzCollectAdapter mAdapter;
    ZoomDialogUtils zoomDialogUtils;
    private NotifyDialog nofitySdDlg;

    // 从AP直连时所用参数
    boolean isAPLive = false;


    @Override
    protected int setLayoutId() {
        return R.layout.activity_player_video;
    }

    DeviceZoomEnter deviceZoomEnter;
    GunballParamsEnter gunballParamsEnter;

    /**
     * Runs before any view is used. It resolves dev and registers the receivers and the DP
     * callback. It tells the container about the GUNBALL property, which initView relies on. It
     * then builds the views and restores the last stream type from the cache to label both quality
     * buttons.
     */
    @Override
    protected void init() {
        Log.i(TAG, "qwe...init()");
        // Volume keys then adjust the voice-call stream, the same stream requestAudioFocus asks
        // for.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.ctx = this;

        // AP mode takes the device from apDevice and later switches connect and disconnect to the
        // LAN calls using dev.ip and dev.mac. It also hides the cloud, share, PTZ and power
        // entries and skips battery polling.
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        if (isAPLive) {
            dev = apDevice;
        } else {
            String cid = getIntent().getStringExtra("CIDINFO");
            // Without a CIDINFO extra, or a device known for it, there is nothing to play.
            // isBacked stops the handler loops from re-posting, and finish ends the activity
            // before any view setup.
            if (TextUtils.isEmpty(cid)) {
                isBacked = true;
                finish();
                return;
            } else {
                dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
                if (dev == null) {
                    dev = new MsgCidData();
                    isBacked = true;
                    finish();
                    return;
                }
            }
        }

        playStateListener = this;
        container.setOnPlayerListener(this);
        handler = new WeakHandler(this);  // 用弱引用，防止内存泄露

        registerOrUnRegisterReceiver(true);
        DPManager.get().addDpCallback(this);
        loader = PropertiesLoader.getInstance();
        // Both calls pass whether dev.os has the GUNBALL property; setDev also hands the container
        // the device itself.
        container.setLoader(loader.hasProperty(dev.os, "GUNBALL"));
        container.setDev(dev, loader.hasProperty(dev.os, "GUNBALL"));//在调用initview 之前 需要调用

        initView();
        //获取保存的 分辨率设置值
        String streamMode = CacheUtil.getVideoPreviewKey("streamMode");
        // The saved value is the stream type last written by sendStreamMode: 0 is auto, and 1 and
        // 2 are the two quality levels. Type 1 is labelled HD on super-HD devices and SD
        // elsewhere; type 2 is labelled super HD or HD. Nothing is sent to the device here,
        // because startPlay sends the type for devices that are not woken over the cloud.
        if (streamMode != null && streamMode.length() > 0) {
            curStreamType = Integer.parseInt(streamMode);
            if (curStreamType == LuStreamType_auto) {
                tv_hd.setText(R.string.Tap1_Camera_Video_Auto);
                tv_land_hd.setText(R.string.Tap1_Camera_Video_Auto);
            } else if (curStreamType == LuStreamType_sd) {
                if (DeviceParamUtil.supportSuperHD(dev.os)) {
                    tv_hd.setText(R.string.Tap1_Camera_Video_HD);
                    tv_land_hd.setText(R.string.Tap1_Camera_Video_HD);
                } else {
                    tv_hd.setText(R.string.Tap1_Camera_Video_SD);
                    tv_land_hd.setText(R.string.Tap1_Camera_Video_SD);
                }
            } else {
                if (DeviceParamUtil.supportSuperHD(dev.os)) {
                    tv_hd.setText(R.string.Tap1_Camera_Video_HD_super);
                    tv_land_hd.setText(R.string.Tap1_Camera_Video_HD_super);
                } else {
                    tv_hd.setText(R.string.Tap1_Camera_Video_HD);
                    tv_land_hd.setText(R.string.Tap1_Camera_Video_HD);
                }
            }
        }
    }

    /**
     * Wires click and touch listeners and sets each entry's visibility from device properties
     * (PICTURE_QUALITY, FLOW_RECHARGE, LITEOS_DEVICE, REMOTE_CONTROL, PTZ_RESET, FOCUS,
     * LOCATION_COLLECT) and from share state. It then builds the player with initPlayView. The AP
     * block at the end runs last, so it overrides the property-based choices made before it.
     */
    private void initView() {
        historyVideo = laySD;
        faceMenuDot = findViewById(R.id.face_menu_dot);
        // 设备名称和设置按钮
        tb_title.setRightImage(R.mipmap.ico_device_setting);
        tb_title.setTitleTop(false);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }

        });
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View view) {
                Intent intent = new Intent(ctx, DeviceSettingActivity.class);
                intent.putExtra("CIDINFO", dev.cid);
                intent.putExtra("isAPLive", isAPLive);
                startActivityForResult(intent, TO_SET_DEVICE);
            }
        });
        tb_title.setTitle(dev == null ? "" : dev.getFinalAlias());

        ico_land_title.setText(dev != null ? dev.getFinalAlias() : "");

        tv_hd.setOnClickListener(this);
        img_listen.setOnClickListener(this);
        ico_land_listen.setOnClickListener(this);
        img_full.setOnClickListener(this);
        // The landscape quality label copies the portrait label's visibility, so both orientations
        // match.
        tv_hd.setVisibility(loader.hasProperty(dev.os, "PICTURE_QUALITY") ? View.VISIBLE : View.GONE);
        tv_land_hd.setVisibility(tv_hd.getVisibility());
        ico_land_back.setOnClickListener(this);
        ico_land_takepic.setOnClickListener(this);
        ico_land_talk.setOnClickListener(this);
        ico_land_record.setOnClickListener(this);
        ico_land_listen.setOnClickListener(this);
        tv_land_hd.setOnClickListener(this);

        layTakePic.setOnClickListener(this);
        layRecord.setOnClickListener(this);
        layTalk.setOnClickListener(this);
        layPtz.setOnClickListener(this);
        layPower.setOnClickListener(this);
        layCloudBuy.setOnClickListener(this);
        lay4G.setOnClickListener(this);
        layCloud.setOnClickListener(this);
        laySD.setOnClickListener(this);
        layShare.setOnClickListener(this);
        layBar4.setOnClickListener(this);
        layLocationBack.setOnClickListener(this);
        layLocationAdd.setOnClickListener(this);

        lay4G.setVisibility(PropertiesLoader.getInstance().hasProperty(dev.os, "FLOW_RECHARGE") ? View.VISIBLE : View.GONE);
        layTalk.setVisibility(DeviceParamUtil.isSupportTalkBack(dev.os) ? View.VISIBLE : View.GONE);
        ico_land_talk.setVisibility(DeviceParamUtil.isSupportTalkBack(dev.os) ? View.VISIBLE : View.GONE);
        img_listen.setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);
        ico_land_listen.setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);
        // The power entry is shown for LITEOS_DEVICE models, except os 11 and 12, which hidePower
        // excludes.
        layPower.setVisibility(loader.hasProperty(dev.os, "LITEOS_DEVICE") ? View.VISIBLE : View.GONE);
        if (hidePower(dev.os)) {
            layPower.setVisibility(View.GONE);
        }
        // mRockerPresenter is created only for REMOTE_CONTROL devices. The PTZ touch listener and
        // the layPtz* click cases call it without a null check, and the listeners that reach it
        // are attached only inside this branch.
        if (loader.hasProperty(dev.os, "REMOTE_CONTROL")) {
            layPtz.setVisibility(View.VISIBLE);
            layBar3.setOnClickListener(this);
            layPtzPackUp.setOnClickListener(this);
            layPtzAdd.setOnClickListener(this);
            layPtzSub.setOnClickListener(this);
            layPtzReset.setOnClickListener(this);
            layPtzCollect.setOnClickListener(this);

            // Arrow buttons use a touch listener, so a press moves the head until release. This
            // differs from the fixed 500 ms pulse of the matching click cases.
            layPtzLeft.setOnTouchListener(onTouchListener);
            layPtzRight.setOnTouchListener(onTouchListener);
            layPtzDown.setOnTouchListener(onTouchListener);
            layPtzUp.setOnTouchListener(onTouchListener);

            layPtzLeftLand.setOnTouchListener(onTouchListener);
            layPtzRightLand.setOnTouchListener(onTouchListener);
            layPtzDownLand.setOnTouchListener(onTouchListener);
            layPtzUpLand.setOnTouchListener(onTouchListener);

            mRockerPresenter = new RockerController(dev.cid, dev.os);
            mRockerPresenter.setCommandFeedbackCallback(this);
            mRockerController.setRockerEdgeCallback(this);
            mLandRockerController.setRockerEdgeCallback(this);

            mLandRockerMenu.setVisibility(View.VISIBLE);

            layPtzReset.setVisibility(loader.hasProperty(dev.os, "PTZ_RESET") ? View.VISIBLE : View.GONE);
            layPtzSub.setVisibility(loader.hasProperty(dev.os, "FOCUS") ? View.VISIBLE : View.GONE);
            layPtzAdd.setVisibility(loader.hasProperty(dev.os, "FOCUS") ? View.VISIBLE : View.GONE);

            // The preset list is a vertical RecyclerView backed by PtzCollectAdapter. It is filled
            // when the DP 1001 reply arrives in onDpCallback.
            if (loader.hasProperty(dev.os, "LOCATION_COLLECT")) {
                layPtzCollect.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                layLocationList.setLayoutManager(manager);
                mAdapter = new PtzCollectAdapter(this);
                layLocationList.setAdapter(mAdapter);
            } else {
                layPtzCollect.setVisibility(View.GONE);
            }
        } else {
            layPtz.setVisibility(View.GONE);
            mLandRockerMenu.setVisibility(View.GONE);
        }
        // The horizontal ring indicator is shown only for one OEM value when dev.os is 52.
        if ("nistulgrow".equals(OEMConf.getOEM()) && dev.os == 52) {
            ivRingHorizontal.setVisibility(View.VISIBLE);
        } else {
            ivRingHorizontal.setVisibility(View.GONE);
        }
        // Shared devices and AP sessions get neither cloud button. For all others, getCloudStatus
        // picks one asynchronously.
        if (DeviceParamUtil.isShareDev(dev.share_account, dev.os) || isAPLive) {
            layCloud.setVisibility(View.GONE);
            layCloudBuy.setVisibility(View.GONE);
        } else {
            getCloudStatus();
        }
        // Devices with os 18 have no SD history entry.
        if (dev.os == 18) {
            laySD.setVisibility(View.GONE);
        }
        // For a shared device, the landscape settings icon and the share entry are hidden.
        if (DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            findViewById(R.id.ico_land_set).setVisibility(View.GONE);
            layShare.setVisibility(View.GONE);
        } else {
            layShare.setVisibility(View.VISIBLE);
        }
        // The player is built before the AP overrides below, so those overrides win over anything
        // initPlayView sets on the same buttons.
        initPlayView();
        if (isAPLive) {
            tv_hd.setVisibility(View.VISIBLE);
            tv_land_hd.setVisibility(View.VISIBLE);
            img_listen.setVisibility(View.VISIBLE);
            ico_land_listen.setVisibility(View.VISIBLE);
            layCloudBuy.setVisibility(View.GONE);
            lay4G.setVisibility(View.GONE);
            layShare.setVisibility(View.GONE);
            layPtz.setVisibility(View.GONE);
            layPower.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches every view wired with setOnClickListener(this). Portrait and landscape ids that
     * do the same thing share a case, which keeps both orientations in step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layCloud: // 云存储
                // With cloud storage active, the recordings player opens, but only when Oss
                // reports a network. Otherwise the cloud info page opens.
                if (!isCloudOpen) {
                    Intent intent = new Intent(this, CloudInfoActivity.class);
                    intent.putExtra("cid", dev.cid);
                    startActivity(intent);
                } else {
                    if (!Oss.getInstance().hasNetWord()) {
                        return;
                    }
                    Intent intent = new Intent(this, WebPlayerNewActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("dev", dev);
                    startActivity(intent);
                }
                break;
            // ===============横屏=====================
            case R.id.ico_land_listen:
            case R.id.img_listen:
                // Speaker toggle. For devices outside hasTalkListen the mic and its buttons are
                // turned off first. The new speaker state is then sent to the device together
                // with the current mic state.
                boolean isSpeaker = !img_listen.isSelected();
                /*1、关闭麦按钮状态*/
                if (!hasTalkListen(dev.os)) {
                    img_talk.setSelected(false);
                    ico_land_talk.setSelected(false);
                    JniPlay.EnableMike(false);
                }
                /*2、扬声器状态*/
                img_listen.setSelected(isSpeaker);
                ico_land_listen.setSelected(isSpeaker);
                /*3、ico_land*/
                ico_land_listen.setSelected(isSpeaker);
                /*4、打开或关闭  扬声器*/
                JniPlay.EnableSpeaker(isSpeaker);
                // Only switching on touches the speakerphone here. In both cases requestAudioFocus
                // queues HANDLE_SPEARK, which a second later routes audio by headset state.
                if (isSpeaker) audioManager.setSpeakerphoneOn(true);
                /*5、同步状态*/
                JniPlay.kx_sendBytes(new MsgAudioControl(dev.cid, isSpeaker, img_talk.isSelected()).toBytes());
                requestAudioFocus(isSpeaker);
                break;
            case R.id.ico_land_back:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.ico_land_set:
                startActivityForResult(new Intent(ctx, DeviceSettingActivity.class)
                        .putExtra("CIDINFO", dev.cid), TO_SET_DEVICE);
                break;
            case R.id.img_full:
                // Landscape is entered only while playing. onConfigurationChanged then applies the
                // landscape layout.
                if (isPlaying) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.ico_land_takepic:
                // In the snapshot callbacks, a true fronCamera saves a file and adds it to the
                // gallery, while false sets the cover and the memory cache. These buttons pass
                // true; stop and pause pass false.
                factory.takeSnapshot(true, devWidth, devHeight);
                break;
            case R.id.ico_land_talk:
            case R.id.layTalk:
                // The wanted mic state is kept in a field, so the permission callback, which may
                // run later, applies the value chosen at tap time. A refused permission leaves
                // everything unchanged.
                wantOpenMic = !img_talk.isSelected();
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
                break;
            // ===============竖屏=====================
            case R.id.layTakePic:
                factory.takeSnapshot(true, devWidth, devHeight);
                break;
            case R.id.layPower: // 低功耗
                // Confirming sends work mode 1 through DP 1039. It records the mode and the
                // current time for this cid in DeviceFragment's static maps, then leaves the
                // player.
                NotifyDialog dialog = new NotifyDialog(this);
                dialog.setButtonText(R.string.OK, R.string.CANCEL);
                dialog.show(getString(R.string.play_video_tips19), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LuPowerEnter luPowerEnter = new LuPowerEnter();
                        luPowerEnter.setWorkMode(1);
                        set20224DP(1039, new Gson().toJson(luPowerEnter));
                        DeviceFragment.powerStateMap.put(dev.cid, luPowerEnter.getWorkMode());
                        DeviceFragment.powerStateMapTime.put(dev.cid, System.currentTimeMillis());
                        onBackPressed();
                        dialog.dismiss();
                    }
                }, null);
                break;
            case R.id.layRecord:
                ToastUtil.showToast(this, getString(R.string.global_not_support));
                break;
            case R.id.tv_hd:
            case R.id.tv_land_hd:
                // Quality toggles between types 1 and 2: from 2 it goes to 1, and from 1 or auto
                // (0) it goes to 2.
                if (curStreamType == 2) {
                    sendStreamMode(1);
                } else {
                    sendStreamMode(2);
                }
                break;
            case R.id.lay_cloud_buy: // 去购买的界面
                Intent intent = new Intent(this, CloudInfoActivity.class);
                intent.putExtra("cid", dev.cid);
                startActivity(intent);
                break;
            case R.id.lay4G: // 流量充值
                change4G();
                break;
            case R.id.laySD:
                playHistory();
                break;
            case R.id.layShare:
                setShareLayout();
                break;
            case R.id.layLocationAdd:
                // A new preset is sent through DP 1000 with index -1 and type 1. The type 1 branch
                // of the reply in onDpCallback either adds it to the list or, when code is 1,
                // shows the eight-preset limit.
                new EditDialogUtils(this)
                        .builder()
                        .setTagging(R.string.ptz_add_hint_text)
                        .setTitle(R.string.input_ptz_position_name_text)
                        .setHintContent(R.string.input_ptz_position_name_hint_text)
                        .setMaxLength(10)
                        .setLeftText(R.string.CANCEL)
                        .setRightText(R.string.OK)
                        .setRightBack(new EditDialogUtils.RightCallBack() {
                            @Override
                            public boolean rightBtn(int tag, String s) {
                                PresetCollect presetCollect = new PresetCollect();
                                presetCollect.setIndex(-1);
                                presetCollect.setName(s);
                                presetCollect.type = 1;
                                set20224DP(1000, new Gson().toJson(presetCollect));
                                return true;
                            }
                        })
                        .show();
                break;

            // ptz
            case R.id.layPtzPackUp:
                // Collapses the PTZ bar back to the main bar.
                layBar3.setVisibility(View.GONE);
                layBar2.setVisibility(View.VISIBLE);
                break;
            case R.id.layPtzDown:
            case R.id.layPtzDownLand:
                // Click form of an arrow: one direction value (8 down, 1 left, 2 right, 4 up) is
                // sent, then 0 after 500 ms to stop the movement.
                mRockerPresenter.sendRockerDirection(0, 8);
                layPtz.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRockerPresenter.sendRockerDirection(0, 0);
                    }
                }, 500);
                break;
            case R.id.layPtzLeft:
            case R.id.layPtzLeftLand:
                mRockerPresenter.sendRockerDirection(0, 1);
                layPtz.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRockerPresenter.sendRockerDirection(0, 0);
                    }
                }, 500);
                break;
            case R.id.layPtzRight:
            case R.id.layPtzRightLand:
                mRockerPresenter.sendRockerDirection(0, 2);
                layPtz.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRockerPresenter.sendRockerDirection(0, 0);
                    }
                }, 500);
                break;
            case R.id.layPtzUp:
            case R.id.layPtzUpLand:
                mRockerPresenter.sendRockerDirection(0, 4);
                layPtz.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRockerPresenter.sendRockerDirection(0, 0);
                    }
                }, 500);
                break;
            // Opens the preset panel and requests the list with DP 1001. The reply fills mAdapter
            // and re-requests DP 1003 and, for GUNBALL devices, DP 1011.
            case R.id.layPtzCollect:
                layBar4.setVisibility(View.VISIBLE);
                get20224DP(1001);
                break;
            case R.id.layLocationBack:
                layBar4.setVisibility(View.GONE);
                break;
            case R.id.layPtzAdd:
                // Each press is one step. setZoom(2) either sends ZoomEnter(1) or raises the local
                // zoom, and setZoom(7) follows with ZoomEnter(0) on DP 1004.
                setZoom(2, 0);
                setZoom(7, 0);
                break;
            case R.id.layPtz:
                // Opening the PTZ bar re-reads DP 1003, whose reply tells setZoom whether the
                // device has optical zoom.
                layBar3.setVisibility(View.VISIBLE);
                layBar2.setVisibility(View.GONE);
                get20224DP(1003);
                break;
            case R.id.layPtzReset:
                // Reset needs a network. On confirm it sets DP 0x0219 with direction 9 and angle
                // 100 through DPManager.
                if (!Oss.getInstance().hasNetWord()) {
                    return;
                }
                NotifyDialog dialog1 = new NotifyDialog(ctx);
                dialog1.setButtonText(R.string.OK, R.string.CANCEL);
                dialog1.show(getString(R.string.cloude_reset), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        DP.DPCameraShakingMachine ptz = new DP.DPCameraShakingMachine();
                        ptz.direction = 9;
                        ptz.angle = 100;
                        DPManager.get().setSingleDP(dev.cid, 0x0219, MsgPackUtils.packNoThrow(ptz));
                    }
                }, null);
                break;
            case R.id.layPtzSub:
                setZoom(1, 0);
                setZoom(7, 0);
                break;
        }
    }

    /**
     * Called by the container's gun-ball touch image when a drag ends. It stores the new level and
     * vertical position in gunballParamsEnter and sends them through DP 1012. gunballParamsEnter
     * already holds the DP 1011 reply by then, because addTouch installs this listener only when
     * that reply arrives.
     */
    TouchImageView.OnMovePositionListener onMovePositionListener = new TouchImageView.OnMovePositionListener() {
        @Override
        public void onLastMovePosition(int level, int vert) {
            GunballParamsSettingEnter gunballParamsSettingEnter = new GunballParamsSettingEnter();
            gunballParamsSettingEnter.setLevel(level);
            gunballParamsSettingEnter.setVert(vert);
            gunballParamsEnter.setCurlevel(level);
            gunballParamsEnter.setCurvert(vert);
            set20224DP(1012, new Gson().toJson(gunballParamsSettingEnter));
        }
    };

    /**
     * An ICCID of 15 characters opens one recharge page directly. Any other length is checked
     * against server ids 1, 2, 3, 6, 7, 8 and 9 in that order, off the main thread. The first match
     * opens its page and no match does nothing.
     */
    public void change4G() {
        final String iccid = PreferenceUtil.getICCID(this, dev.cid);
        // With no stored ICCID, the dialog's only button asks the device for DP 1013 through
        // DeviceFragment. The ICCID is not read again here, so a second tap is needed after the
        // reply is stored.
        if (TextUtils.isEmpty(iccid)) {
            NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.OK, R.string.CANCEL);
            dialog.hideNegButton();
            dialog.show(getString(R.string.flow_recharge_non_existent_text), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceFragment.get20224DP(dev.cid, 1013);
                    dialog.dismiss();
                }
            }, null);
        } else {
            if (iccid.length() == 15) {
                Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "https://mifi.iot.ot24.net?imei=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                startActivity(intent);
            } else {
                // The server checks run one after another on a plain background thread, and
                // startActivity is called from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(1, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://api.zdm2m.com/tWxCardInfoController.do?tWxMifiCardPackageInfo=&cardInfo=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(2, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "https://m2iot.musmoon.com/h5/index.html#/card?iccid=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(3, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://ipc.mofiman.cn/api/ipc/" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(6, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://openh5.szlaina.com/Index/index/company_uuid/YOUR_COMPANY_UUID/iccid/" + iccid + "/contact_phone/15550000000").putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(7, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://wx.88iot.net/query?iccid=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(8, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://m2m.sznabao.cn/H5/User/querySim?iccid=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        } else if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(9, iccid)) {
                            Intent intent = new Intent(PlayerVideoActivity.this, WebViewKarlActivity.class).putExtra("load_from_cache", false).putExtra("web_url", "http://zswx.zsyl1688.cn/iot-portal/bbc/ng?iccid=" + iccid).putExtra("page_title", getString(R.string.flow_recharge_text));
                            startActivity(intent);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Hands the whole MsgCidData, not only the cid, to NearSharedActivity.
     */
    private void setShareLayout() {
        Intent intent1 = new Intent(ctx, NearSharedActivity.class);
        intent1.putExtra("CIDINFO", dev);
        startActivity(intent1);
    }

    private boolean wantOpenMic = false;

    /**
     * Mirror of the speaker toggle. It sets both mic buttons and turns the speaker button off on
     * devices outside hasTalkListen. It re-applies the speaker state, switches the mic, and sends
     * both states in one MsgAudioControl. Focus is requested even when the mic is turned off, so
     * HANDLE_SPEARK routing still runs.
     */
    private void openMic(boolean isTalk) {
        /*1、麦按钮状态*/
        img_talk.setSelected(isTalk);
        ico_land_talk.setSelected(isTalk);
        /*2、关闭扬声器按钮状态*/
        if (!hasTalkListen(dev.os)) {
            img_listen.setSelected(false);
            ico_land_listen.setSelected(false);
        }
        /*3、同步扬声器*/
        JniPlay.EnableSpeaker(img_listen.isSelected());
        /*4、打开或关闭  麦*/
        JniPlay.EnableMike(isTalk);
        /*5、同步状态*/
        JniPlay.kx_sendBytes(new MsgAudioControl(dev.cid, img_listen.isSelected(), isTalk).toBytes());
        requestAudioFocus(true);
    }

    /**
     * 初始化播放view及状态
     */
    private void initPlayView() {
        // mHasHDSd decides whether the switcher listener below is installed and whether closing
        // the rocker panel brings the switcher back.
        mHasHDSd = DeviceParamUtil.hasHD_SD(dev.os);
        // The factory picks a view by dev.os. A non-zero view type marks a panoramic view, which
        // switches setDetails, setReslution and the mount handling on.
        factory = VideoViewFactoryUtil.getPlayView(this, dev.os);
        isPanoramic = factory.getViewType() != 0; //是否是全景
        videoView = factory.getView();
        // Panoramic views get the stored round config and mount mode first. They then ask the
        // device for its current tly and round configs, and the 1117 replies in processMsg apply
        // those again.
        if (isPanoramic) {
            setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid)); //旋转角度
            updateDevMountMode();
            JniPlay.kx_sendBytes(new MsgDevGYROCfgReq(dev.cid, "tly").toBytes());
            JniPlay.kx_sendBytes(new MsgDevGYROCfgReq(dev.cid, "round").toBytes());
        }
        container.addVideoView(videoView);
        // doStopVideo turns the drawing cache off and destroys it.
        videoView.setDrawingCacheEnabled(true);
        addVideoListener();
        initResolution();
        // setReslution needs devWidth and devHeight from initResolution. With no stored resolution
        // it does nothing until NOTIFY_RESOLUTION arrives.
        setReslution(); //设置分辨率和图标Layout中view的边长
        setPlayCtrlBtnStyle(false); //设置视频播放控制按钮样式
        if (mHasHDSd) {
            // Switcher type 1 changes the stream type. Any other type selects the GUNBALL video by
            // index through DP 1014.
            container.setSwitcherListener(new Switcher.SwitcherListener() {
                @Override
                public void switcher(View view, int index, int type) {
                    if (type == 1) {
                        sendStreamMode(index);
                    } else {
                        setGunballVideo(index);
                    }
                }
            });
        }

        // Cover taps matter only in landscape. They flip the overlay, keep it hidden while the
        // rocker is on, and restart the 3 s auto-hide.
        container.getCover().setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (horizontal) {  // 横屏
                    handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
                    hideCtrlState = !hideCtrlState || mRockerControllerEnabled;
                    container.hideLandCtrl(hideCtrlState);
                    handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
                }
            }
        });

        container.setHelpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrl(v.getContext())));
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
     * 设置标题栏透明
     *
     * @param dark 为 false 时使用亮色状态栏
     */
    @Override
    protected void translucentStatusBar(boolean dark) {
        // From Lollipop on, the status bar is drawn transparent with a stable layout, and light
        // icons are asked for when dark is false. KitKat only gets the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!dark) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 注册、注销 广播
     */
    private void registerOrUnRegisterReceiver(boolean isRegister) {
        // The phone-state receiver listens on the local "send_action" broadcast, not a system one.
        // Unregistering skips either receiver if it was never created.
        if (isRegister) {
            incomingReceiver = new IncomingPhoneReceiver();
            IntentFilter filter = new IntentFilter("send_action");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(incomingReceiver, filter);

            headsetPlugReceiver = new HeadsetPlugObserver(this);
            headsetPlugReceiver.setHeadsetPlugListener(this);
            headsetPlugReceiver.startListen();
        } else {
            if (incomingReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(incomingReceiver);
            }
            if (headsetPlugReceiver != null) {
                headsetPlugReceiver.stopListen();
            }
        }
    }

    /**
     * Called with the new play state from setStopStyle, doStopVideo and NOTIFY_RESOLUTION. It
     * records STOPTAG, enables or disables the buttons and both rockers, and re-enables the
     * visible history entry once playing.
     */
    @Override
    public void onPlayerStateChange(boolean isPlaying) {
        if (isPlaying) {
            STOPTAG = 0;
        } else {
            STOPTAG = 1;
        }
        setPlayCtrlBtnStyle(isPlaying);
        enableRockerController(isPlaying);
        if (isPlaying && historyVideo.getVisibility() == View.VISIBLE) {
            historyVideo.setEnabled(true);
        }
    }

    /**
     * 设置竖屏的样式
     */
    private void setVerticalStyle() {
        // Restores the portrait layout. It is called from onConfigurationChanged, onBackPressed,
        // onStart and doStopVideo, so it may run when the screen is already portrait.
        ll_ctrl_layout.setVisibility(View.VISIBLE);     //其它操作界面
        ll_title.setVisibility(View.VISIBLE);         //标题栏
        layBar1.setVisibility(View.VISIBLE);
        layBar2.setVisibility(View.VISIBLE);
        if (findViewById(R.id.land_guide) != null)
            findViewById(R.id.land_guide).setVisibility(View.GONE);
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        horizontal = false;
        container.setShowGunball(gunballParamsEnter, true);
        setReslution(); //设置分辨率和图标Layout中view的边长
        // A session still loading keeps the loading view. A stop with STOPTAG 1 resets the play
        // controls, while an error style (STOPTAG 2) is left on screen.
        if (isPlaying) {
            if (isLoading) {
                container.showCtrlViewByIndex(1);
            }
        } else {
            if (STOPTAG == 1) {
                //视频异常停止，需要显示相关的样式
                container.resetPlayCtrl();
            }
        }
        hideCtrlState = true;
        container.hideLandCtrl(true);
        factory.detectOrientationChange();
        // The landscape rocker panel is hidden. If the rocker was on, it stays marked on through
        // showRockerControllerView, which re-enters the panel state on the next landscape switch.
        mHorizontalRockerPanel.setVisibility(View.GONE);
        if (mRockerControllerEnabled) {
            showRockerControllerView();
        }
        if (isPlaying) {
            container.hideSwitch(false);
        }
    }

    /**
     * 横屏模式
     */
    private void setHorizontalStyle() {
        // Landscape layout: every portrait bar is hidden, the overlay starts hidden only when the
        // rocker is on, the 3 s auto-hide is started, and the guide may show on first use.
        ll_ctrl_layout.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);

        layBar1.setVisibility(View.GONE);
        layBar2.setVisibility(View.GONE);
        layBar3.setVisibility(View.GONE);
        layBar4.setVisibility(View.GONE);
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        horizontal = true;
        container.setShowGunball(gunballParamsEnter, false);
        container.hideCtrl(true);
        // With the rocker off, the landscape overlay starts visible, and the delayed message hides
        // it after 3 s.
        hideCtrlState = mRockerControllerEnabled;
        container.hideLandCtrl(hideCtrlState);
        if (isLoading) {
            container.showCtrlViewByIndex(1);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
        setReslution(); //设置分辨率和图标Layout中view的边长
        factory.detectOrientationChange();
        showLandGuide();
        if (mRockerControllerEnabled) {
            showLandRockerControllerView();
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Switches the window flags first and then the layout for the new orientation. Other
     * orientation values are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "qwe...onConfigurationChanged()...横屏");
            setFullScreen();
            setHorizontalStyle();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "qwe...onConfigurationChanged()...竖屏");
            quitFullScreen();
            setVerticalStyle();
        }
    }

    /**
     * Shown only while the stored first-time flag is true, and the flag is cleared as soon as the
     * guide appears. showUseCase makes the next back press close the guide instead of leaving
     * landscape.
     */
    private void showLandGuide() {
        if (!DeviceParamUtil.showLandUseCase(dev.os)) return;
        if (PreferenceUtil.getIsFirstVerticalScreen(this)) {
            /*标记横屏引导状态回调触发*/
            showUseCase = true;
            PreferenceUtil.setIsFirstVerticalScreen(this, false);
            findViewById(R.id.v_guide).setVisibility(View.VISIBLE);
            // The finger image moves 100 px up over 3 s and restarts until the guide is tapped,
            // which cancels the animation.
            final Animation ani_land_guide_finger = new TranslateAnimation(0, 0, 0, -100);

            ani_land_guide_finger.setRepeatCount(Animation.INFINITE);
            ani_land_guide_finger.setRepeatMode(Animation.RESTART);
            ani_land_guide_finger.setDuration(3000);
            findViewById(R.id.land_guide_finger).startAnimation(ani_land_guide_finger);


            findViewById(R.id.land_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ani_land_guide_finger.cancel();
                    v.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only service_status 2 counts as active. A failed request or any other status shows the
     * purchase entry and clears isCloudOpen.
     */
    private void getCloudStatus() {
        Oss.getInstance().getOssStatus(dev.cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean isSuccess, CloudStatus status, String msg) {
                if (isSuccess && status.service_status == 2) {
                    isCloudOpen = true;
                    layCloudBuy.setVisibility(View.GONE);
                    layCloud.setVisibility(View.VISIBLE);
                } else {
                    layCloudBuy.setVisibility(View.VISIBLE);
                    layCloud.setVisibility(View.GONE);
                    isCloudOpen = false;
                }
            }
        });
    }

    /**
     * The last round config applied. setDetails ignores a string equal to it, so repeated replies
     * do not configure the panoramic view again.
     */
    private String devConfig;

    /**
     * Configures the panoramic view from the round config JSON. An empty config falls back to the
     * top preset. For os 135 the video size is set to 2048 x 1536 whatever the JSON says. Parse
     * errors are logged and leave the previous setup.
     */
    private void setDetails(String cfg) {
        if (!isPanoramic) return;
        if (!TextUtils.isEmpty(cfg)) {
            try {
                if (cfg.equals(devConfig)) return;
                devConfig = cfg;
                Details detail = new Gson().fromJson(cfg, Details.class);
                if (dev.os == 135) {
                    detail.videoHeight = 1536;
                    detail.videoWidth = 2048;
                }
                if (detail != null) {
                    CameraParam camParam = PlayUtils.getInstance().getCameraParam(detail, dev.os);  //摄像的一些参数
                    factory.configV360(camParam);  // 视频设置
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            factory.configV360(CameraParam.getTopPreset());
        }
    }


    /**
     * 添加视频的事件处理
     */

    private void addVideoListener() {
        // Raw touches on the video go to onTouchEventReflect, which detects its own taps;
        // onSingleTap toggles the overlay as well.
        factory.setVideoEventListener(new VideoViewFactory.VideoEventListener() {
            @Override
            public void onSingleTap(float x, float y) {
                clickVideoView();
            }

            @Override
            public void onSnapshot(Bitmap bitmap, boolean fronCamera) {
                if (bitmap == null) return;
                if (fronCamera) {
                    savePic(bitmap);
                } else {
                    // The merged bitmap, not the raw frame, becomes the cover and the cached
                    // preview.
                    Bitmap merge = BitmapUtil.mergeBitmap(bitmap);
                    // handleMessage is called directly rather than posted, so the cover is set at
                    // once on the callback's thread.
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, merge));
                    saveBitmaptoCache(merge);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEventReflect(event);
            }

            @Override
            public void onTakeSnapshot(Bitmap bitmap, boolean fronCamera) {
                if (bitmap == null) return;
                if (fronCamera) {
                    savePic(bitmap);
                } else {
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }
        });
    }

    /**
     * Pan and pinch-zoom for the video view, and it consumes every event. One finger moves the
     * pivot by the drag offset from the touch-down point. Two fingers change the scale by the
     * spacing change and also move the pivot. A release counts as a tap, toggling the overlay,
     * when one pointer lifts, no pinch happened, and a zoomed view was not panned.
     */
    public boolean onTouchEventReflect(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (videoView == null) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                isCanMove = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  //多个手指按在屏幕上
                oldDist = spacing(event);
                point_num++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (point_num == 1) {
                    float distanceLeft = (float) (downX - event.getX());
                    float distanceRight = (float) (downY - event.getY());
                    if (isCanMove) {
                        setSelfPivot(distanceLeft, distanceRight);
                    }
                } else if (point_num == 2) {
                    moveDist = spacing(event);
                    double diff = moveDist - oldDist;
                    // Adds the spacing change since the last move event, divided by view width, to
                    // the current scale. At scale 1, spreading 540 px more on a 1080 px view gives
                    // 1.5. Results of 10 or more are not applied and results below 1 snap to 1.
                    oldDist = moveDist;
                    float s = (float) (videoView.getScaleX() + diff / videoView.getWidth());
                    if (s > 1 && s < 10) {
                        setScale(s);
                    } else if (s < 1) {
                        setScale(1);
                    }
                    float distanceLeft = (float) (downX - event.getX());
                    float distanceRight = (float) (downY - event.getY());
                    setSelfPivot(distanceLeft, distanceRight);
                    isCanMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                point_num = 0;
                // A move of more than 1 px on a zoomed view counts as a pan, not a tap.
                if (videoView.getScaleX() > 1
                        && (Math.abs(event.getX() - downX) > 1 || Math.abs(event.getY() - downY) > 1)) {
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
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                break;
        }
        return true;
    }

    /**
     * Adds the drag offset to the current pivot and clamps it into the view: negative coordinates
     * become 0, and values past the width or height become that edge. Example: pivot (500, 300)
     * with offset (-600, 50) gives (-100, 350), so x becomes 0 and y stays 350 if the view is
     * taller than that.
     */
    private void setSelfPivot(float distanceLeft, float distanceRight) {
        float px = videoView.getPivotX();
        float py = videoView.getPivotY();
        float pivotx;
        float pivoty;
        pivotx = px + distanceLeft;
        pivoty = py + distanceRight;
        if (pivotx < 0 && pivoty < 0) {
            pivotx = 0;
            pivoty = 0;
        } else if (pivotx > 0 && pivoty < 0) {
            pivoty = 0;
            if (pivotx > videoView.getWidth()) {
                pivotx = videoView.getWidth();
            }
        } else if (pivotx < 0 && pivoty > 0) {
            pivotx = 0;
            if (pivoty > videoView.getHeight()) {
                pivoty = videoView.getHeight();
            }
        } else {
            if (pivotx > videoView.getWidth()) {
                pivotx = videoView.getWidth();
            }
            if (pivoty > videoView.getHeight()) {
                pivoty = videoView.getHeight();
            }
        }
        setPivot(pivotx, pivoty);
    }

    /**
     * Distance between the first two pointers; for example, (0, 0) and (300, 400) give 500. It
     * returns 0 unless exactly two pointers are down.
     */
    private double spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    public void setPivot(float px, float py) {
        videoView.setPivotX(px);
        videoView.setPivotY(py);
    }

    public void setScale(float scale) {
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }

    /**
     * 保存图片
     */
    private void savePic(Bitmap bitmap) {
        // The file name is the local time down to the second plus .png, in the app photo folder.
        // The file is written on the calling thread. Copying it to the camera folder and
        // announcing it to the system run on a new thread, and the save animation is queued to the
        // handler.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        final String url = PathGetter.getJiaFeiGouPhotos() + sdf.format(new Date()) + ".png";
        BitmapUtil.saveBitmap2file(bitmap, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.saveFileToDCIMCamera(ctx, new File(url), true);
                Utils.sendBroad2System(ctx, url);
            }
        }).start();
        handler.sendEmptyMessage(HANDLE_SAVE_PIC);
    }

    /**
     * 显示保存图片动画
     */
    private void savePicAnimation() {
        // Posted to play_container, so the animation is created on the UI thread after pending
        // layout.
        play_container.post(new Runnable() {
            @Override
            public void run() {
                new ShotPhotoAnimation(ctx, play_container);
            }
        });
    }

    /**
     * 点击控制屏幕的显示和隐藏
     */
    private void clickVideoView() {
        // Cancels the pending auto-hide and flips the overlay, which stays hidden in landscape
        // while the rocker is on. It then schedules the next auto-hide 3 s later.
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        hideCtrlState = !hideCtrlState;
        if (horizontal) {
            hideCtrlState = hideCtrlState || mRockerControllerEnabled;
            container.hideLandCtrl(hideCtrlState);
        } else {
            container.hideCtrl(hideCtrlState);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
    }

    /**
     * 保存到缓存
     */
    private void saveBitmaptoCache(Bitmap bitmap) {
        // Memory cache keyed by cid; showDefultImg reads it back as the cover.
        LruCacheUtils.savePicToMemory(dev.cid, bitmap);
    }

    /**
     * 获取设备分辨率
     */
    private void initResolution() {
        // Accepts "WxH" on its own, or a comma list whose second field is "WxH". For example,
        // "720x1080" gives devWidth 720 and devHeight 1080, and for "a,1280x720" only the part
        // after the comma is used. An empty value leaves both fields as they were.
        String resolution = PreferenceUtil.getResolution(this, dev.cid);
        if (TextUtils.isEmpty(resolution)) {
            return;
        }
        if (resolution.contains(",")) {
            String[] arr = resolution.split(",");
            String string = arr[1];  // 例：720x1080
            String[] arr1 = string.split("x");
            devWidth = StringUtils.toInt(arr1[0]);
            devHeight = StringUtils.toInt(arr1[1]);
        } else {
            String[] arr = resolution.split("x");
            devWidth = StringUtils.toInt(arr[0]);
            devHeight = StringUtils.toInt(arr[1]);
        }
    }

    /**
     * 设置播放控制按钮的可用状态
     */
    private void setPlayCtrlBtnStyle(boolean enable) {
        hsaveSnapShot.setEnabled(enable);
        img_full.setEnabled(enable);
        zoomScreen.setEnabled(enable);

        img_talk.setEnabled(enable);
        img_listen.setEnabled(enable);
        ico_land_talk.setEnabled(enable);
        ico_land_listen.setEnabled(enable);
        // Disabling also clears the talk and listen selections in both orientations and, in
        // landscape, closes the rocker panel, so nothing looks active after a stop.
        if (!enable) {
            img_talk.setSelected(false);
            ico_land_talk.setSelected(false);
            img_listen.setSelected(false);
            ico_land_listen.setSelected(false);
            if (horizontal) {
                onLandCloseRockerPanelClicked();
            }
        }
    }

    /**
     * 显示默认的背景图
     */
    private void showDefultImg() {
        // A cloud device that is offline gets the offline error style instead of a cover.
        // Otherwise the play controls are reset, and the cover shows this cid's cached last frame
        // or the loading image.
        if (!isAPLive && !DeviceParamUtil.isDevOnLine(dev.net)) {
            setExceptionStyle(R.string.OFFLINE_ERR);
            return;
        }
        container.resetPlayCtrl();  //重置播放控制样式
        String path = LruCacheUtils.isExit(dev.cid);
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = LruCacheUtils.getPicFromMemory(dev.cid);
            container.getCover().setImageBitmap(bitmap);
        } else {
            container.getCover().setBackgroundResource(R.mipmap.bg_loading);
        }
    }

    /**
     * 格式化sd卡
     */
    private void formatSdCard() {
        // Needs a logged-in session; without one, a failure toast shows the current message id.
        // The progress dialog stays up until the 119 reply reaches processMsg.
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));  //网络连接错误
        } else {
            mProgressDialog.showDialog(getString(R.string.SD_INFO_2));
            MsgCidSdcardFormat format = new MsgCidSdcardFormat(dev.cid);
            ContextUtils.getContext().wsRequest(format.toBytes());
        }
    }


    /**
     * Results that are not OK are ignored. From settings, the handler extra "alias" updates the
     * stored alias and title, and "unbindcid" closes the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == TO_SET_DEVICE) {
            String handler = data.getStringExtra("handler");
            if (TextUtils.equals(handler, "alias")) {
                dev.alias = data.getStringExtra("alias");
                tb_title.setTitle(dev.getFinalAlias());
            } else if (TextUtils.equals(handler, "unbindcid")) {
                isBacked = true;
                finish();
            }
        } else if (requestCode == TO_SET_PERSPECTIVE) {
            // The stored mode goes to the device twice: as a tly GYRO config set through the
            // server, and as a UDP broadcast to port 10008, sent with 3 as the last argument of
            // send.
            int perspectiveMode = PreferenceUtil.getPerspectiveMode(this, dev.cid);
            MsgDevGYROCfgSet cfgSet = new MsgDevGYROCfgSet();
            cfgSet.key = "tly";
            cfgSet.callee = dev.cid;
            cfgSet.mode = "" + perspectiveMode;//{"mode":"","key":"tly"}  mode 0 吸顶 1 壁挂
            ContextUtils.getContext().wsRequest(cfgSet.toBytes());
            //同时需要UDP通知设备
            ClientUDP.JFG_MSG_SET_MOUNT_MODE mount_mode = new ClientUDP.JFG_MSG_SET_MOUNT_MODE(dev.cid, (byte) perspectiveMode);
            try {
                ClientUDP.getInstance().send(mount_mode.getBytes(), InetAddress.getByName("255.255.255.255"), 10008, 3);
            } catch (UnknownHostException e) {
            }
        }
    }

    /**
     * Mode 1 maps to wall mounting and any other value to top. It is called on init, on
     * NOTIFY_RESOLUTION, on onModeChanged and on tly replies.
     */
    private void updateDevMountMode() {
        perspective = PreferenceUtil.getPerspectiveMode(ctx, dev.cid);
        factory.setMountMode(perspective == 1 ? VideoViewFactory.MountMode.WALL : VideoViewFactory.MountMode.TOP);
    }

    /**
     * Requests or drops voice-call focus. One second later, HANDLE_SPEARK routes audio:
     * speakerphone off when a headset is plugged in, otherwise communication mode with
     * speakerphone on. The delayed step runs in both cases.
     */
    private void requestAudioFocus(boolean request) {
        if (request) {
            audioManager.requestAudioFocus(audioFocusChangeListener,
                    AudioManager.STREAM_VOICE_CALL,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        handler.sendEmptyMessageDelayed(HANDLE_SPEARK, 1000);
    }

    int transportFailedCount = 0;

    /**
     * Play button from the container. Starting resets the failure count and calls startPlay.
     * Stopping first grabs a snapshot for the cover, then disconnects through setStopStyle.
     */
    @Override
    public void onPlayButtonUiChanged(CompoundButton v, boolean isChecked) {
        container.setPlayerUiChecked(isChecked);
        if (isChecked) { // 开始
            transportFailedCount = 0;
            startPlay();
        } else {
            factory.takeSnapshot(false, devWidth, devHeight);
            setStopStyle();
        }
    }

    // 开始 播放
    public void startPlay() {
        // Starts a session only once, because isPlaying guards repeat calls. Low-power devices
        // reached through the server are woken with three loops: a status query every 1 s (75
        // times), a sleep-state query every 0.5 s (40 times), and a reconnect from 5 s on, every 3
        // s. The loops run until a connection or a timeout. Other devices get the stream type sent
        // and then a direct or LAN connect.
        if (isPlaying) {
            return;
        }
        if (isWokenOverCloud()) {   //低功耗设备 并且不是直连
            Log.i(TAG, "qwe...hsl....startPlay() 是低功耗设备 os=" + dev.os);
            getWakeupSystemStatus();
            // The counters are reset after the first status query, so each loop starts its budget
            // at 0.
            wakeupSystemStatus = 0;
            wakeupSecond = 0;
            sendWakeupSecond = 0;

            isConnected = false;
            isConnectTimeout = false;
            handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_SYSTEM_STATUS, 500);
            handler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);

            handler.sendEmptyMessageDelayed(HANDLE_CONNECT_CMD, 5000);
        } else {
            Log.i(TAG, "qwe...hsl....startPlay() 是长电设备 os=" + dev.os);
            sendStreamMode(curStreamType);
            if (isAPLive) {
                PlayUtils.getInstance().connectToPeer_Lan(dev.cid, dev.ip, dev.mac);
            } else {
                PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
            }
        }
        // HD/SD devices show the switcher. With no stored stream mode (-1), the device's DP 513 is
        // queried; otherwise the stored mode is applied to the switcher and the preference.
        if (DeviceParamUtil.hasHD_SD(dev.os)) {
            container.hideSwitch(false);
            if (!loader.hasProperty(dev.os, "GUNBALL"))
                container.setSwitcherIndex(PreferenceUtil.getStreamMode(ctx, dev.cid));
            if (PreferenceUtil.getStreamMode(ctx, dev.cid) == -1) {
                setStream();
            } else {
                try {
                    setStreamModeByDP(PreferenceUtil.getStreamMode(ctx, dev.cid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Index 1 is the view shown while isLoading is set. NOTIFY_RESOLUTION switches to 0 once
        // video arrives, and HANDLE_RESTART_VIDEO, queued six seconds ahead, is removed there.
        container.showCtrlViewByIndex(1);
        isPlaying = true;
        isLoading = true;
        handler.sendEmptyMessageDelayed(HANDLE_RESTART_VIDEO, 1000 * 6);
    }

    /** A low-power camera reached through the server: it is woken first and may fail while waking. */
    private boolean isWokenOverCloud() {
        return loader.hasProperty(dev.os, "LITEOS_DEVICE") && !isAPLive;
    }

    // 1.  向设备发送唤醒指令
    void sendWakeupCmd() {
        // Sends {"wakeup":1} through DP 1025. HANDLE_SEND_WAKEUP_CMD repeats it every second until
        // connected, backed out or in the background.
        JSONObject jsonObject = new JSONObject();
        try {
            Log.e(TAG, "qwe...sendWakeupCmd() 向设备发唤醒指令 1025");
            jsonObject.put("wakeup", 1);
            set20224DP(1025, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备唤醒状态
     */
    private void getWakeupSystemStatus() {
        // Sends an empty JSON object through DP 1024. The 1024 reply in onDpCallback stops the
        // status loop and reconnects.
        JSONObject jsonObject = new JSONObject();
        set20224DP(1024, jsonObject.toString());
        Log.e(TAG, "qwe...getWakeupSystemStatus() 获取状态 1024");
    }

    // 2. 根据设备的dp值设置流畅 清晰
    private void setStream() {
        // Queries DP 513 for this device. When the reply's caller matches and it carries a value,
        // the value is stored and the switcher is moved. The subscription is registered through
        // addDisposable.
        addDisposable(DPManager.get().getTargetObservable(
                DPManager.get().querySingleDP
                        (dev.cid, 513L, now()))
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader mHeader) throws Exception {
                        DP.QueryDPRsp queryDPRsp = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                        if (queryDPRsp.caller.equals(dev.cid)) {
                            if (!queryDPRsp.map.isEmpty() && !queryDPRsp.map.get(513).isEmpty()) {
                                int mode = MsgPackUtils.unpackInt(queryDPRsp.map.get(513).get(0).value);
                                // 同步修改本地相关数据
                                setStreamModeByDP(mode);
                            }
                        }
                    }
                }));
    }

    /**
     * Disconnects (over LAN in AP mode), clears isPlaying and isLoading, shows the cover, and
     * reports the stop through playStateListener, which disables the buttons and sets STOPTAG to
     * 1. In portrait it also resets the play controls and cancels the auto-hide.
     */
    private void setStopStyle() {
        Log.i(TAG, "qwe...setStopStyle() ");
        if (isAPLive) {
            PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);
        } else {
            PlayUtils.getInstance().disconnect(dev.cid);
        }
        isPlaying = false;
        isLoading = false;
        container.hideCover(false, 0);
        playStateListener.onPlayerStateChange(isPlaying);
        if (!horizontal) {
            handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
            container.resetPlayCtrl();
        }
    }

    /**
     * Error state. STOPTAG becomes 2, so setVerticalStyle keeps the error visible. No disconnect
     * happens in this method.
     */
    private void setExceptionStyle(int msg) {
        isPlaying = false;
        container.setExceptionStyle(msg);
        STOPTAG = 2;
        setPlayCtrlBtnStyle(isPlaying);
    }

    /**
     * Sizes the container for the stream and the current orientation. On API 26 and later, the
     * screen sides are swapped when they disagree with the horizontal flag. A non-panoramic view
     * keeps the stream's aspect: a 1920 x 1080 stream on a 1080 px wide portrait screen gives 1080
     * * 1080 / 1920 = 607, capped at the screen height. Landscape gives the container the full
     * height.
     */
    private void setReslution() {
        if (devHeight == 0 && devWidth == 0) {
            return;
        }
        width = DensityUtil.getScreenWidth(this);
        height = DensityUtil.getScreenHeight(this);
        if (Build.VERSION.SDK_INT > 25) {
            if (horizontal) {
                if (width < height) {
                    // XOR swap of width and height without a temporary variable.
                    width ^= height;
                    height ^= width;
                    width ^= height;
                }
            } else {
                if (width > height) {
                    width ^= height;
                    height ^= width;
                    width ^= height;
                }
            }
        }
        // Panoramic views get a width x width area in portrait and the full screen in landscape.
        if (isPanoramic) {
            int l = horizontal ? height : width;
            int repairSize = horizontal ? height : width;
            container.setReslution(width, l, repairSize, horizontal);
        } else {
            int pHeight = devHeight * width / devWidth;
            if (pHeight > height) pHeight = height;
            int containeHeight = pHeight;
            if (horizontal) containeHeight = height;
            container.setReslution(width, containeHeight, pHeight, horizontal);
            // Zoom resets to 1, with the pivot at the bottom-right corner of the video area, each
            // time the size is set.
            if (horizontal) {
                videoView.setPivotX(width);
                videoView.setPivotY(height);
                videoView.setScaleX(1);
                videoView.setScaleY(1);
            } else {
                videoView.setPivotX(width);
                videoView.setPivotY(pHeight);
                videoView.setScaleX(1);
                videoView.setScaleY(1);
            }
            // os 29 has a motion detection overlay sized like the video. Once the frame is known,
            // it is drawn again 300 ms after each resize.
            if (dev.os == 29) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width, pHeight);
                lay_mdView.setLayoutParams(params);
                mdView.setWidHei(width, pHeight);
                if (isGetDrawDection) {
                    mdView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mdView.setLocation(md_x, md_y, md_w, md_h);
                        }
                    }, 300);
                }
            }

            // The first sizing for os 29 shows the overlay and requests its frame through DP 1042,
            // once per activity.
            if (isGetDrawDection == false && dev.os == 29) {
                isGetDrawDection = true;
                lay_mdView.setVisibility(View.VISIBLE);
                getDection();
            }
        }
    }

    /**
     * Sends an empty JSON object through DP 1042. The x, y, w and h in the reply position the
     * motion frame.
     */
    private void getDection() {
        try {
            JSONObject jsonObject = new JSONObject();
            set20224DP(1042, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the user leaves or the device is gone. The wake-up, status, sleep-state and
     * reconnect loops check it and stop re-posting.
     */
    boolean isBacked = false;

    /**
     * Back first closes the landscape guide, then leaves landscape. Only from portrait does it
     * finish the activity, after dropping every pending handler message.
     */
    @Override
    public void onBackPressed() {
        if (showUseCase) {
            findViewById(R.id.land_guide).setVisibility(View.GONE);
            showUseCase = false;
            return;
        }
        if (horizontal) {
            setVerticalStyle();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isBacked = true;
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Refreshes device state each time the screen comes forward. It requests zoom (DP 1003),
     * GUNBALL params (1011) and, for FLOW_RECHARGE devices, DP 1013. For BATTERY devices it starts
     * the 3 s battery poll (1027). It also queues the SD state request (1023) for one second
     * later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        get20224DP(1003);

        if (loader.hasProperty(dev.os, "GUNBALL")) {
            get20224DP(1011);
        }
        if (PropertiesLoader.getInstance().hasProperty(dev.os, "FLOW_RECHARGE")) {
            get20224DP(1013);
        }
        if (PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY")) {
            // Removing the message first keeps a single battery loop when onResume runs again.
            handler.removeMessages(HANDLE_GET_1027_CMD);
            handler.sendEmptyMessage(HANDLE_GET_1027_CMD);
            if (container != null) {
                container.updateBattery();
            }
        } else {
            Log.e(TAG, "qwe...该设备不支持电池获取");
        }

        handler.sendEmptyMessageDelayed(HANDLE_GET_SD_STATUS, 1000);
    }

    /**
     * Stops orientation callbacks and, while playing, takes a snapshot for the cover.
     */
    @Override
    protected void onPause() {
        super.onPause();
        OrientationUtil.getInstance().removeCallback(this);
        if (isPlaying) {
            factory.takeSnapshot(false, devWidth, devHeight);
        }
    }

    @Override
    public void onOrientationChanged(int degree) {

    }

    boolean isAppeared = false;

    /**
     * Registers observers and the device, returns to portrait, enables orientation tracking, and
     * starts playback. AP sessions start at once; cloud sessions start only after DidAndIccidCheck
     * calls open, and its close leaves through onBackPressed. While the history screen is still
     * marked open, message 1111 waits for it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isAppeared = true;
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }
        CallbackManager.getInstance().addDPObserver(this);
        CallbackManager.getInstance().addObserver(this);
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));
        if (horizontal) {
            setVerticalStyle();
        }
        OrientationUtil.getInstance().addCallback(this);
        OrientationUtil.getInstance().enable();
        if (isAPLive) {
            transportFailedCount = 0;
            startPlay();
        } else {
            new DidAndIccidCheck(PlayerVideoActivity.this, dev.cid, new DidAndIccidCheck.OpenStream() {
                @Override
                public void open() {
                    if (APPContants.isHistory) {
                        handler.sendEmptyMessageDelayed(1111, 100);
                    } else {
                        if (loader.hasProperty(dev.os, "GUNBALL")) {
                            container.setSwitcherIndex(0);
                        }
                        container.setPlayerChecked(true);
                        transportFailedCount = 0;
                        startPlay();
                    }
                }

                @Override
                public void close() {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppeared = false;
        Log.i(TAG, "qwe...onStop()");
        doStopVideo();
    }

    void doStopVideo() {
        Log.i(TAG, "qwe...doStopVideo()");
        // Cancels the wake-up and reconnect loops, the history wait and the SD poll (onResume starts
        // it again). The status and battery polls are not removed here.
        handler.removeMessages(HANDLE_GET_SLEEP_STATUS);
        handler.removeMessages(HANDLE_GET_SD_STATUS);
        handler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
        handler.removeMessages(HANDLE_CONNECT_CMD);
        handler.removeMessages(1111);
        CallbackManager.getInstance().removeDPObserver(this);
        CallbackManager.getInstance().delObserver(this);
        if (dev == null) return;
        unregistDev(dev.cid);
        if (horizontal) {
            setVerticalStyle();
        }
        setStopStyle();
        handler.removeMessages(HANDLE_RE_PLAY);
        playStateListener.onPlayerStateChange(isPlaying);
        videoView.setDrawingCacheEnabled(false);
        videoView.destroyDrawingCache();
    }

    /**
     * Final cleanup. It turns orientation off, drops focus and clears audioManager (HANDLE_SPEARK
     * fetches it again if a message is still queued). It releases the factory and the rocker,
     * removes the receivers and the DP callback, stops rendering under the cid + TAG key used by
     * startRender, and cancels the battery loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "qwe...onDestroy()");
        OrientationUtil.getInstance().disable();

        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioManager = null;

        if (factory != null) factory.onDestroy();
        if (mRockerPresenter != null) {
            mRockerPresenter.release();
        }
        registerOrUnRegisterReceiver(false);
        if (dev != null) {
            PlayUtils.getInstance().stopRender(dev.cid + TAG);
        }
        DPManager.get().removeDpCallback(this);
        if (handler != null) {
            handler.removeMessages(HANDLE_GET_1027_CMD);
        }
    }

    // ---------------------------------- 耳机插拔广播监听 start ------------------------------------

    @Override
    public void onHeadsetPlugOn() {
        // While playing, audio is sent to the headset by turning the speakerphone off.
        // HANDLE_SPEARK reads the flag as well.
        isConnectHeadsetPlug = true;
        if (isPlaying) {
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * While playing, unplugging returns to normal mode with the speakerphone on.
     */
    @Override
    public void onHeadsetPlugOff() {
        isConnectHeadsetPlug = false;
        if (isPlaying) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    // ---------------------------------- 耳机插拔广播监听 end ------------------------------------
    private class WeakHandler extends Handler {

        /**
         * Holds the activity weakly, so a queued message does nothing once the activity has been
         * collected. The handler is created in init and uses that thread's looper.
         */
        private WeakReference<PlayerVideoActivity> weak;

        WeakHandler(PlayerVideoActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerVideoActivity activity = weak.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_SAVE_PIC:
                    activity.savePicAnimation();
                    break;
                case HANDLE_PIC:
                    activity.container.setCoverImg((Bitmap) msg.obj);
                    break;
                case HANDLE_SPEARK:
                    if (activity.audioManager == null) {
                        activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (activity.isConnectHeadsetPlug) {
                        activity.audioManager.setSpeakerphoneOn(false);
                    } else {
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setSpeakerphoneOn(true);
                    }
                    break;
                // Repeats every second until connected, backed out or in the background.
                // TRANSPORT_FAILED starts it with no delay.
                case HANDLE_SEND_WAKEUP_CMD:
                    if (!isConnected && !isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        sendWakeupCmd();
                        handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 1000);
                    }
                    break;
                // Battery poll every 3 s, skipped in AP mode; onDestroy removes it.
                case HANDLE_GET_1027_CMD:
                    if (!isAPLive) {
                        get20224DP(1027);
                        handler.sendEmptyMessageDelayed(HANDLE_GET_1027_CMD, 3000);
                    }
                    break;
                case HANDLE_RE_PLAY:
                    activity.container.refreshPlay();
                    break;

                // 等待历史界面退出后开始播放
                case 1111:
                    // Message 1111 waits for the history screen to close: first check 100 ms after
                    // onStart, then every 200 ms. startPlay starts the sleep-status query of a
                    // low-power camera itself.
                    if (APPContants.isHistory) {
                        handler.sendEmptyMessageDelayed(1111, 200);
                    } else {
                        if (loader.hasProperty(dev.os, "GUNBALL")) {
                            container.setSwitcherIndex(0);
                        }
                        container.setPlayerUiChecked(true);
                        transportFailedCount = 0;
                        startPlay();
                    }
                    break;
                // Each pass queries DP 540 whatever the state. The loop stops re-posting once
                // connected, backed out or no longer visible. After 40 passes (about 20 s) it sets
                // isConnectTimeout, so later transport failures are treated as final, and it
                // cancels the wake-up and reconnect loops.
                case HANDLE_GET_SLEEP_STATUS:
                    DPManager.get().querySingleDP(dev.cid, 540, now());
                    Log.i(TAG, "qwe...查询休眠状态 ");
                    if (!isConnected && !isBacked && isAppeared) {
                        wakeupSecond++;
                        if (wakeupSecond < 40) { // 每隔0.5s收询一次，共收询 20秒
                            handler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);
                        } else {
                            Log.i(TAG, "qwe...查询休眠状态 获取状态超时");
                            isConnectTimeout = true;
                            handler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                            handler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                            handler.removeMessages(HANDLE_CONNECT_CMD);
                        }
                    }
                    break;
                // Queries DP 1024 every second, up to 75 times, while unconnected and in the
                // foreground. The 1024 reply cancels this loop when it reconnects.
                case HANDLE_SEND_WAKEUP_SYSTEM_STATUS:
                    if (!isConnected && !isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        getWakeupSystemStatus();
                        wakeupSystemStatus++;
                        if (wakeupSystemStatus < 75) {
                            handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_SYSTEM_STATUS, 1000);
                        } else {
                            handler.removeMessages(HANDLE_SEND_WAKEUP_SYSTEM_STATUS);
                        }
                    }
                    break;

                // 定时重新连接
                case HANDLE_CONNECT_CMD:
                    if (!isConnected && !isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        // The stream type is sent again on every pass, including passes that the 3
                        // s throttle below stops from reconnecting.
                        activity.sendStreamMode(activity.curStreamType);
                        try {
                            // Shares lastConnectTimeMs with the DP 1024 reply, so the two paths
                            // together reconnect at most once per 3 s. A throttled pass only
                            // waits for the next one.
                            if (System.currentTimeMillis() - lastConnectTimeMs < 3 * 1000) {   // 距上次连接不到3秒不做处理
                                handler.sendEmptyMessageDelayed(HANDLE_CONNECT_CMD, 3000);
                                return;
                            }
                            Log.e(TAG, "qwe...hsl...3s时间到了,开启一次连接");
                            lastConnectTimeMs = System.currentTimeMillis();
                            if (isAPLive) {
                                PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);
                                PlayUtils.getInstance().connectToPeer_Lan(dev.cid, dev.ip, dev.mac);
                            } else {
                                PlayUtils.getInstance().disconnect(dev.cid);
                                PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
                            }
                        } catch (Exception e) {
                        }
                        handler.sendEmptyMessageDelayed(HANDLE_CONNECT_CMD, 3000);
                    }
                    break;
                // Auto-hide after 3 s: the overlay for the current orientation is hidden.
                case HIDE_CTRL_VIEW_DELAY:
                    activity.hideCtrlState = true;
                    if (activity.horizontal) {
                        activity.container.hideLandCtrl(true);
                    } else {
                        activity.container.hideCtrl(true);
                    }
                    break;
                // Requests DP 1023 every second. The 1022 reply ends the loop unless its status is
                // 3, and doStopVideo also cancels it.
                case HANDLE_GET_SD_STATUS:
                    if (!isBacked)
                        handler.removeMessages(HANDLE_GET_SD_STATUS);
                    Log.e(TAG, "qwe...====获取SD信息=====");
                    get20224DP(1023);
                    handler.sendEmptyMessageDelayed(HANDLE_GET_SD_STATUS, 1000);
                    break;
                default:
            }
        }
    }


    /**
     * Server sync 20211 carries a DP list, and only its first entry is checked. If that entry is
     * 0x0201, the same id as 513 in setStream, the mode is stored and shown on the switcher.
     */
    @Override
    public void onSyncData(int type, byte[] data) {

        switch (type) {
            case 20211: // 20211的返回是一个列表  切换码流
                try {
                    DP.ReceivedDP receivedDP = MsgPackUtils.unpack(data, DP.ReceivedDP.class);
                    if (receivedDP.list != null && receivedDP.list.size() != 0) {
                        DP.DPMsg msg = receivedDP.list.get(0);
                        if (msg != null && msg.id == 0x0201) {
                            int mode = MsgPackUtils.unpackInt(msg.value);
                            setStreamModeByDP(mode);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Mount mode reported for a cid. Only this device's mode is stored and applied.
     */
    @Override
    public void onModeChanged(String cid, short mode) {
        if (TextUtils.equals(cid, dev.cid)) {
            PreferenceUtil.setPerspectiveMode(this, dev.cid, mode);
            updateDevMountMode();
        }
    }


    /**
     * On a ringing call (extra PhoneReceiver equal to CALL_STATE_RINGING), audio is put into call
     * mode and a wired headset is recorded. If the speakerphone was on, it is turned off, the
     * voice stream is set to its current volume, and focus is dropped.
     */
    private class IncomingPhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //取出电话状态数据
            String extra = intent.getStringExtra("PhoneReceiver");
            if (extra != null)
                if (TextUtils.equals(extra, "CALL_STATE_RINGING")) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    if (audioManager.isWiredHeadsetOn()) {
                        isConnectHeadsetPlug = true;
                    }
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        int maxInitVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxInitVolumeValue, 0);
                        audioManager.abandonAudioFocus(audioFocusChangeListener);
                    }
                }
        }
    }

    // 设备唤醒后 休眠处理 message
    int wakeupSecond = 0;   // 查询休眠状态的次数，最多40次
    int wakeupSystemStatus = 0;   // 查询唤醒状态的次数，最多75次
    int sendWakeupSecond = 0;
    private long lastConnectTimeMs = 0;     // 不要频繁的调用 disconnect 和 connect

    private boolean isGetDrawDection;  // 用来判断是否适用移动侦测框获取的 dp

    /**
     * Sends the preset with type 2 through DP 1000; a type 2 reply shows the scene-saved toast.
     */
    public void ptzCollectContro(PresetCollect collect) {
        collect.type = 2;
        set20224DP(1000, new Gson().toJson(collect));
    }

    /**
     * Needs a network and a confirmation. The item is removed from the adapter at once, and
     * deletePtz runs again when the type 3 reply arrives.
     */
    public void ptzCollectDelete(PresetCollect collect) {
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }
        NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.DELETE, R.string.CANCEL);
        dialog.show(getString(R.string.delete_ptz_collect_tips_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                collect.type = 3;
                set20224DP(1000, new Gson().toJson(collect));
                mAdapter.deletePtz(collect);
            }
        }, null);
    }

    /**
     * Asks the device for one DP id through forwordDPByGet. Answers come back as 20225 in
     * onDpCallback.
     */
    public void get20224DP(int id) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{id});
    }

    /**
     * Sends a JSON body as one DP message stamped with the current time, using the action built
     * from (0, 1, 2). getBytes uses the platform charset, which is UTF-8 on Android.
     */
    public void set20224DP(int id, String jsonStr) {
        DP.DPMsg msg = new DP.DPMsg(id, System.currentTimeMillis(), jsonStr.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, action, msg);
    }

    /**
     * Handles forwarded DP replies (20225) for this device and DP query replies (20201). Each
     * 20225 value is decoded as UTF-8, cut to start at its first "{", and then parsed by its id.
     */
    @Override
    public void onDpCallback(DP.MHeader header) {
        switch (header.mId) {
            case 20225:
                MsgForwardDP msgForwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
                // Replies without a list, or for another device, are ignored.
                if (msgForwardDP.list == null || !header.caller.equals(dev.cid)) return;
                for (DP.DPMsg msg : msgForwardDP.list) {
                    try {
                        String str = new String(msg.value, "UTF-8");
                        String result = str.substring(str.indexOf("{"));
                        // 1001 is the preset list. After filling the adapter it requests zoom
                        // (1003) and, for GUNBALL devices, the params (1011) again.
                        if (msg.id == 1001L) {
                            PresetCollectList values = new Gson().fromJson(result, PresetCollectList.class);
                            mAdapter.setList(values.getData());
                            if (loader.hasProperty(dev.os, "GUNBALL")) {
                                get20224DP(1011);
                            }
                            get20224DP(1003);
                        } else if (msg.id == 1000L) {
                            PresetCollect value = new Gson().fromJson(result, PresetCollect.class);
                            switch (value.type) {
                                case 1:
                                    // Code 1 on an add shows the eight-preset limit toast instead
                                    // of adding the item.
                                    if (value.code == 1) {
                                        ToastTool.showNormalShort(this, R.string.max_8_ptz_collect_text);
                                    } else {
                                        mAdapter.addItem(value);
                                    }
                                    break;
                                case 2:
                                    ToastTool.showNormalShort(this, R.string.SCENE_SAVED);
                                    break;
                                case 3:
                                    mAdapter.deletePtz(value);
                                    break;
                            }
                        } else if (msg.id == 1011L) {
                            // Gun-ball params also install the drag listener, which writes back
                            // through DP 1012.
                            gunballParamsEnter = new Gson().fromJson(result, GunballParamsEnter.class);
                            container.addTouch(gunballParamsEnter, horizontal, onMovePositionListener);
                        } else if (msg.id == 1003L) {
                            deviceZoomEnter = new Gson().fromJson(result, DeviceZoomEnter.class);
                        } else if (msg.id == 1022L) {   // 设备返回的 sd卡状态
                            SdStatusEnter sdStatusEnter = new Gson().fromJson(result, SdStatusEnter.class);
                            Log.e(TAG, "qwe...onDpCallback()  sd卡状态返回 dev.sdcard=" + sdStatusEnter.getSdstatus());
                            // Status 3 keeps the SD poll running, and any other status ends it.
                            // Status 1 also clears dev.err, which playHistory checks before
                            // opening history.
                            if (sdStatusEnter.getSdstatus() != 3) {
                                handler.removeMessages(HANDLE_GET_SD_STATUS);
                            }

                            if (dev != null) {
                                dev.sdcard = sdStatusEnter.getSdstatus();
                                if (sdStatusEnter.getSdstatus() == 1) dev.err = 0;
                            }
                        } else if (msg.id == 1024L) {
                            // Acts only while unconnected. It shares the 3 s throttle with
                            // HANDLE_CONNECT_CMD, stops the status loop and reconnects through the
                            // server.
                            if (!isConnected) {
                                Log.e(TAG, "qwe...hsl....DP20224_1024 返回了 data=" + result);
                                if (System.currentTimeMillis() - lastConnectTimeMs < 3 * 1000) {   // 距上次连接不到3秒不做处理
                                    return;
                                }
                                lastConnectTimeMs = System.currentTimeMillis();
                                handler.removeMessages(HANDLE_SEND_WAKEUP_SYSTEM_STATUS);
                                PlayUtils.getInstance().disconnect(dev.cid);
                                PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
                            }
                        } else if (msg.id == 1027L) {
                            // 只有支持电池的设备才去获取这个dp 并存储
                            if (PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY")) {
                                // Battery info is cached under cid + "DP20224_1027" before
                                // container.updateBattery runs. The low battery dialog shows once
                                // per activity, at 20 percent or less when neither USB nor solar
                                // charging is reported.
                                LuBatteryEnter result1 = new Gson().fromJson(result, LuBatteryEnter.class);

                                // 缓存电池信息
                                CacheUtil.saveObject(result1, dev.cid + "DP20224_1027");
                                container.updateBattery();
                                // 蓝牙显示或隐藏
                                container.showBle(dev.os == 29, result1.getBluestatus() == 1);
                                boolean isCharging = (result1.getUsbChg() == 1 || result1.getSolorChg() == 1);

                                // 判断低电量
                                if (result1.getBatInfo() <= 20 && isCharging == false && !isShowLowBattery &&
                                        PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY")) {
                                    isShowLowBattery = true;
                                    new LowBatteryDialog(this).show();
                                }

                            }
                        } else if (msg.id == 1540L) {
                            Log.e(TAG, "qwe...蓝牙=" + result);
                        } else if (msg.id == 1042L) {
                            Log.e(TAG, "qwe...移动侦测框=" + result);
                            try {
                                // The frame's x, y, w and h are kept, so setReslution can draw it
                                // again after the size changes.
                                JSONObject object = new JSONObject(result);
                                md_x = object.getInt("x");
                                md_y = object.getInt("y");
                                md_w = object.getInt("w");
                                md_h = object.getInt("h");
                                mdView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mdView.setLocation(md_x, md_y, md_w, md_h);
                                    }
                                }, 300);
                            } catch (Exception e) {
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Query reply for DP 540, the state polled by HANDLE_GET_SLEEP_STATUS. The first value
            // is trimmed, its first character is dropped, it is cut to the first "{", and status
            // is read from the JSON.
            case 20201:
                try {
                    DP.QueryDPRsp dpRsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    DP.MapArray mapArray = dpRsp.map.get(540);
                    if (mapArray == null || mapArray.size() <= 0) return;
                    DP.DPValue dpValue = mapArray.get(0);
                    String data = new String(dpValue.value, "UTF-8");
                    String trim = data.trim();   // 去两边空格
                    String substring = trim.substring(1);
                    String result = substring.substring(substring.indexOf("{"));
                    try {
                        JSONObject mobj = new JSONObject(result);
                        int status = mobj.getInt("status");
                    } catch (JSONException e) {
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Turns the landscape rocker on: the menu is disabled, the overlay and switcher are hidden,
     * and the panel is shown. hideCtrlState stays true, so taps keep the overlay hidden while the
     * flag is set.
     */
    @OnClick(R.id.ico_land_remote_rocker)
    void showLandRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
        hideCtrlState = true;
        container.hideLandCtrl(true);
        container.hideSwitch(true);
        mHorizontalRockerPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Enables the menu again and shows the switcher only for HD/SD devices. setPlayCtrlBtnStyle
     * also calls it when controls are disabled in landscape.
     */
    @OnClick(R.id.ico_land_remote_panel_close)
    void onLandCloseRockerPanelClicked() {
        mLandRockerMenu.setEnabled(true);
        mRockerControllerEnabled = false;
        mHorizontalRockerPanel.setVisibility(View.GONE);
        if (mHasHDSd) {
            container.hideSwitch(false);
        }
    }

    /**
     * Opens SafeProtectActivity with the whole device and the current cloud state.
     */
    public void safe() {
        startActivity(new Intent(ctx, SafeProtectActivity.class)
                .putExtra("CIDINFO", dev)
                .putExtra("cloudState", isCloudOpen));
    }

    /**
     * Portrait counterpart: it only marks the rocker on and disables the landscape menu, and shows
     * no panel.
     */
    void showRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
    }

    /**
     * Both rocker bars follow the play state passed in from onPlayerStateChange.
     */
    void enableRockerController(boolean enable) {
        mLandRockerController.setRockerBarEnabled(enable);
        mRockerController.setRockerBarEnabled(enable);
    }

    /**
     * GUNBALL devices select their video by index, sent as JSON through DP 1014.
     */
    private void setGunballVideo(int index) {
        set20224DP(1014, new Gson().toJson(new GunballVideoEnter(index)));
    }

    /**
     * Receives events by the ordinal of MSG_TO_UI, and values past the enum's size are dropped.
     * Failures and disconnects end the session unless a low-power cloud wake-up is still inside
     * its budget. NOTIFY_RESOLUTION marks the stream live and starts rendering. NOTIFY_RTCP ends
     * the loading state at the first non-zero frame rate.
     */
    @Override
    public void handleMsg(int what, Object byteObj) {
        super.handleMsg(what, byteObj);
        CallMessageCallBack.MSG_TO_UI[] values = CallMessageCallBack.MSG_TO_UI.values();
        if (what >= values.length) return;
        CallMessageCallBack.MSG_TO_UI messageToUI = values[what];
        switch (messageToUI) {
            case TRANSPORT_FAILED:   // 连接失败  在APP前台时
                Log.i(TAG, "qwe...TRANSPORT_FAILED ,disConnect");
                // On low-power cloud sessions, failures before the wake-up budget runs out are
                // ignored while the loops keep trying. Otherwise the session is closed and the
                // error style shown. The counters are reset and, on low-power cloud sessions,
                // HANDLE_SEND_WAKEUP_CMD restarts waking at once.
                if (isConnectTimeout || !isWokenOverCloud()) {
                    Log.i(TAG, "qwe...TRANSPORT_FAILED ,disConnect 2222");
                    if (isAPLive) {
                        PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);

                    } else {
                        PlayUtils.getInstance().disconnect(dev.cid);
                    }
                    isPlaying = false;
                    setExceptionStyle(R.string.UPDATE_FAIL);

                    wakeupSecond = 0;
                    sendWakeupSecond = 0;
                    isConnected = false;
                    isConnectTimeout = false;
                    if (isWokenOverCloud())
                        handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 0);
                }
                break;

            // Transport ready marks the session connected, so the wake-up loops stop re-posting on
            // their next pass. Rendering still waits for NOTIFY_RESOLUTION.
            case TRANSPORT_READY:  // 连接成功  在APP前台时
                isConnected = true;
                isConnectTimeout = false;
                break;

            case RECV_DISCONN:  // 连接断开  在APP前台时
                Log.i(TAG, "qwe...RECV_DISCONN");
                // Like TRANSPORT_FAILED, a low-power cloud disconnect counts only after the
                // wake-up timeout, but no new wake-up is started here.
                if (isConnectTimeout || !isWokenOverCloud()) {
                    Log.i(TAG, "qwe...RECV_DISCONN 2222");
                    if (isAPLive) {
                        PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);

                    } else {
                        PlayUtils.getInstance().disconnect(dev.cid);
                    }
                    isPlaying = false;
                    setExceptionStyle(R.string.UPDATE_FAIL);
                }
                break;
            // 分辨率通知
            case NOTIFY_RESOLUTION:
                // First video: every connect and wake-up timer is cancelled and the resolution is
                // stored per cid and parsed again. The view is then resized, rendering starts
                // under cid + TAG, and the controls become usable.
                handler.removeMessages(HANDLE_RESTART_VIDEO);
                handler.removeMessages(HANDLE_CONNECT_CMD);
                handler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                handler.removeMessages(HANDLE_SEND_WAKEUP_SYSTEM_STATUS);
                isConnected = true;
                String resolution = new String((byte[]) byteObj); // 例：720x1080
                Log.i(TAG, "qwe...分辨率返回 resolution: " + resolution);
                PreferenceUtil.setResolution(this, dev.cid, resolution);
                initResolution();
                setReslution();
                PlayUtils.getInstance().startRender(dev.cid + TAG, videoView);
                container.showCtrlViewByIndex(0);   //竖屏时显示控件
                isPlaying = true;
                hideCtrlState = true;
                container.hideCtrl(true);
                container.hideCover(true); // 设置背景图为全透明
                playStateListener.onPlayerStateChange(isPlaying);   //设置播放控制按钮可用
                updateDevMountMode();
                break;

            // 流量状态通知
            case NOTIFY_RTCP:
                // The RTCP text is split on "x" and the first field is read as the frame rate; for
                // example, "15x..." gives 15. All fields are handed to the container.
                String rtcpInfo = new String((byte[]) byteObj);
                String[] s = rtcpInfo.split("x");
                int frameRate = StringUtils.toInt(s[0]);
                container.setFlowValue(s);
                if (frameRate != 0) {
                    recvZeroFrameRate = 0;
                    if (isPlaying && isLoading) {
                        container.showCtrlViewByIndex(0);
                        container.hideCtrl(true);
                    }
                    isLoading = false;
                }

                break;

            // MsgPack messages go to processMsg, keyed by their msgId.
            case MSGPACK_MESSAGE:
                if (dev == null) {
                    return;
                }
                if (byteObj instanceof MsgHeader) {
                    MsgHeader msg = (MsgHeader) byteObj;
                    processMsg(msg.msgId, msg, byteObj);
                }

                break;
            default:
        }
    }

    /**
     * Applies server messages by id. Each is checked against this device's cid, except logout
     * (1009), which always logs out. They update SD state (114, 119, 1066), online state (1064,
     * 1065), face registration (15011), the config vid (1057, 1059) and the mount and round
     * configs (1117).
     */
    private void processMsg(int what, MsgHeader msg, Object byteObj) {
        switch (what) {
            case 114:
                MsgSyncSdcard cid = (MsgSyncSdcard) byteObj;
                if (TextUtils.equals(dev.cid, cid.caller)) {
                    dev.sdcard = cid.sdcard;
                    Log.e(TAG, "qwe...processMsg()...CLIENT_SYNC_SDCARD sdcard=" + dev.sdcard);
                    dev.err = cid.err;
                }

                break;
            case 15011: // 注册人脸收到15011回复
                Log.i(TAG, "MID_REGISTER_FACE_PUSH 注册人脸收到15011回复 ");

                RegisterFacePush registerFacePush = (RegisterFacePush) msg;
                if (TextUtils.equals(dev.cid, registerFacePush.caller) && registerFacePush.getResult() == 0) {// 成功
                    PreferenceUtil.setHasNewRegister(this, dev.cid, true);
                    faceMenuDot.setVisibility(View.VISIBLE);
                }
                break;
            case 1064:
                MsgSyncCidOnline cidOnline = (MsgSyncCidOnline) msg;
                if (TextUtils.equals(dev.cid, cidOnline.cid)) {
                    dev.net = cidOnline.net;
                    dev.netName = cidOnline.name;
                    dev.version = cidOnline.version;
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                }
                break;
            case 119:  // sd卡格式化回复
                mProgressDialog.dismissDialog();
                MsgCidSdcardFormatRsp format = (MsgCidSdcardFormatRsp) msg;
                if (TextUtils.equals(dev.cid, format.caller)) {
                    dev.sdcard = format.sdcard;
                    Log.e(TAG, "qwe...processMsg()...CLIENT_SDCARD_FORMAT_ACK sdcard=" + dev.sdcard);
                    dev.err = format.err;
                    if (ActivityCollectorUtils.isFirst(this)) {
                        // A card value of 0 or a non-zero err counts as a format failure.
                        if (dev.sdcard == 0 || dev.err != 0) {
                            ToastUtil.showFailToast(this, getString(R.string.SD_ERR_3)); //格式化失败
                        } else {
                            ToastUtil.showSuccessToast(this, getString(R.string.SAVE)); //格式化成功
                        }
                    }
                }
                break;
            case 1065:
                MsgSyncCidOffline cidOffline = (MsgSyncCidOffline) msg;
                if (TextUtils.equals(dev.cid, cidOffline.cid)) {
                    dev.net = 0;
                    dev.netName = "";
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                }
                break;
            case 1066:
                MsgPush filed = (MsgPush) msg;
                if (TextUtils.equals(dev.cid, filed.cid)) {
                    switch (filed.push_type) {
                        case 7: // 7(sd卡拔出)
                        case 13: // 13(sd卡恢复)
                            dev.sdcard = filed.push_type == 7 ? 0 : 1; // 0 没插入  1 插入
                            Log.e(TAG, "qwe...processMsg()...CLIENT_PUSH sdcard=" + dev.sdcard);
                            dev.err = filed.err;
                            break;
                    }
                }
                break;

            case 1057:
            case 1059:
                MsgDeviceConfig config = (MsgDeviceConfig) msg;
                if (TextUtils.equals(dev.cid, config.cid)) {
                    if (config.ret == 0) {
                        dev.vid = config.vid;
                    }
                }
                break;
            // 会话失效或密码被修改，退出登录
            case 1009:
                MsgSyncLogout logout = (MsgSyncLogout) msg;
                MyApp.logout(this);
                // Trigger 1010 or 1007 shows the password-changed notice; any other trigger shows
                // the session-missing notice.
                if (logout.trigger_id == 1010 || logout.trigger_id == 1007)
                    MyApp.showForceNotifyDialog(this, getString(R.string.PWD_CHANGED));//密码被修改
                else
                    MyApp.showForceNotifyDialog(this, getString(R.string.RET_ESESSION_NOT_EXIST));
                break;
            case 1117:
                if (!msg.caller.equals(dev.cid))
                    return;
                // tly replies apply the stored mount mode again. Round replies apply the stored
                // panoramic config again, which setDetails skips if it is unchanged.
                if (msg instanceof MsgDevGYROCfgRspTly) {
                    updateDevMountMode();
                } else if (msg instanceof MsgDevGYROCfgRspRound) {
                    setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
                }
                break;

            default:
        }
    }

    /**
     * For the models listed, the speaker and mic toggles leave each other alone. For all other
     * models, turning one on switches the other off.
     */
    private boolean hasTalkListen(int os) {
        switch (os) {
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
                return true;
        }
        return false;
    }

    /**
     * os 11 and 12 never show the power entry, even with LITEOS_DEVICE.
     */
    private boolean hidePower(int os) {
        switch (os) {
            case 11:
            case 12:
                return true;
        }
        return false;
    }

    @Override
    public boolean isSystemTitle() {
        return true;
    }

    //--------------摇杆相关【start】--------------------

    @Override
    public void onRockerEdgeChanged(float angle, int rockerDirection) {
        // Both edge events send the angle and the direction, and direction 0 is ignored.
        // onRockerEnd sends the stop.
        Log.e("RockerDebug", "onRockerEdgeChanged,rockerAngle:" + angle + ",edgeSlide:" + rockerDirection);
        if (rockerDirection != 0) {
            mRockerPresenter.sendRockerDirection(angle, rockerDirection);
        }
    }

    @Override
    public void onRockerEdgeLocked(float angle, int rockerDirection) {
        Log.e("RockerDebug", "onRockerEdgeLocked: " + rockerDirection);
        if (rockerDirection != 0) {
            mRockerPresenter.sendRockerDirection(angle, rockerDirection);
        }
    }

    /**
     * Release of the rocker: the presenter sends the end command.
     */
    @Override
    public void onRockerEnd() {
        mRockerPresenter.sendRockerEnd();
    }

    /**
     * The rocker hit a direction the lens cannot turn to; only a toast is shown.
     */
    @Override
    public void onRockerDirectionLimit(float angle, int rockerDirection) {
        Log.e("RockerDebug", "onRockerDirectionLimit,rockerAngle:" + angle + ",edgeSlide:" + rockerDirection);
        ToastUtil.showToast(this, getString(R.string.LENS_CANNOT_TURN));
    }

    @Override
    public void onSendRockerDirectionFinished(boolean success) {
        Log.e("RockerDebug", "onSendRockerDirectionFinished,success:" + success);
    }

    /**
     * Created in initView for REMOTE_CONTROL devices only, and released in onDestroy.
     */
    private RockerController mRockerPresenter;
    private boolean mHasHDSd;
    private TextureView videoView;
    //--------------摇杆相关【end】--------------------

    final int LuStreamType_auto = 0;
    /**
     * Stream types stored in the cache and preferences and sent as DP 513. 0 is auto. 1 is
     * labelled SD, or HD on super-HD devices. 2 is labelled HD, or super HD on super-HD devices.
     */
    final int LuStreamType_sd = 1;
    final int LuStreamType_hd = 2;
    int curStreamType = LuStreamType_sd;

    /**
     * Applies a stream type. It saves the type in the cache for the next launch and labels both
     * buttons. It then sets DP 513 on the device and the per-device preference, and in AP mode
     * changes the peer resolution. A packing failure skips the preference and the AP change, but
     * the labels are already updated by then.
     */
    private void sendStreamMode(int index) {
        curStreamType = index;

        CacheUtil.setVideoPreviewKey("streamMode", Integer.toString(curStreamType));
        if (index == LuStreamType_auto) {
            tv_hd.setText(R.string.Tap1_Camera_Video_Auto);
            tv_land_hd.setText(R.string.Tap1_Camera_Video_Auto);
        } else if (index == LuStreamType_sd) {
            if (DeviceParamUtil.supportSuperHD(dev.os)) {
                tv_hd.setText(R.string.Tap1_Camera_Video_HD);
                tv_land_hd.setText(R.string.Tap1_Camera_Video_HD);
            } else {
                tv_hd.setText(R.string.Tap1_Camera_Video_SD);
                tv_land_hd.setText(R.string.Tap1_Camera_Video_SD);
            }
        } else {
            if (DeviceParamUtil.supportSuperHD(dev.os)) {
                tv_hd.setText(R.string.Tap1_Camera_Video_HD_super);
                tv_land_hd.setText(R.string.Tap1_Camera_Video_HD_super);
            } else {
                tv_hd.setText(R.string.Tap1_Camera_Video_HD);
                tv_land_hd.setText(R.string.Tap1_Camera_Video_HD);
            }
        }
        try {
            DPManager.get().setSingleDP(dev.cid, 513L, MsgPackUtils.pack(index));
            PreferenceUtil.setStreamMode(ctx, dev.cid, index);
            if (isAPLive) {
                P2PMgt.getInstance().changeResolution(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a mode reported by the device. Moving the switcher is posted to the UI thread, so
     * callers on other threads can use this method. GUNBALL devices leave the switcher alone.
     */
    private void setStreamModeByDP(final int mode) throws IOException {
        PreferenceUtil.setStreamMode(ctx, dev.cid, mode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loader.hasProperty(dev.os, "GUNBALL")) {
                    container.setSwitcherIndex(mode);
                }
            }
        });

    }

    /**
     * SD states as used here: 1 usable, 3 being refreshed, anything else no card. AP mode opens
     * history whatever sdcard says. With dev.err set the format dialog is shown instead.
     */
    private void playHistory() {
        Log.e(TAG, "qwe...playHistory()...sdcard=" + dev.sdcard);
        // 如果是AP直连，直接可以打开历史界面
        if (isAPLive || dev.sdcard == 1) {
            // SD卡异常
            if (dev.err != 0) {
                NotifyDialog dialog = new NotifyDialog(this);
                dialog.setButtonText(R.string.SD_INIT, R.string.CANCEL);
                dialog.show(R.string.SD_INFO_1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (DeviceParamUtil.isDevOnLine(dev.net))
                            formatSdCard();
                        else
                            ToastUtil.showFailToast(ctx, getString(R.string.RET_EUNONLINE_CID));  //设备不在线
                    }
                }, null);
                return;
            }
            Log.e(TAG, "qwe....sd界面参数 isAPLive=" + isAPLive + " devWidth=" + devWidth + " devHeight=" + devHeight + " dev=" + dev.toString());
            // Passes the device, the AP flag and the stream size. Message 1111 and
            // APPContants.isHistory hold playback back in onStart until the history screen is no
            // longer marked open.
            startActivityForResult(new Intent(ctx, HistoryVideoActivity.class).putExtra("CIDINFO", dev).putExtra("isAPLive", isAPLive).putExtra("device_width", devWidth).putExtra("device_height", devHeight), 1111);
        } else if (dev.sdcard == 3) {
            Toast.makeText(this, R.string.VIDEO_REFRESHING, Toast.LENGTH_LONG).show();
        } else {
            final NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.OK, R.string.CANCEL);
            dialog.hideNegButton();
            dialog.show(getString(R.string.NO_SDCARD), (v) -> dialog.dismiss(), null);
            dialog.show();
        }
    }

    /**
     * Every getSystemService call for audio through this activity, including init and
     * HANDLE_SPEARK, then returns the application-level manager; other services pass through
     * unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name); // 使用应用级别的AudioManager
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Press-and-hold PTZ: a press sends the direction (1 left, 2 right, 4 up, 8 down) and a
     * release sends 0 to stop. The listener consumes the event, so touches on these views do not
     * reach the onClick cases for the same ids.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = event.getAction();
            switch (id) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.layPtzLeft:
                        case R.id.layPtzLeftLand:
                            layPtzLeft.setSelected(true);
                            mRockerPresenter.sendRockerDirection(0, 1);
                            break;
                        case R.id.layPtzRight:
                        case R.id.layPtzRightLand:
                            mRockerPresenter.sendRockerDirection(0, 2);
                            break;
                        case R.id.layPtzUp:
                        case R.id.layPtzUpLand:
                            mRockerPresenter.sendRockerDirection(0, 4);
                            break;
                        case R.id.layPtzDown:
                        case R.id.layPtzDownLand:
                            mRockerPresenter.sendRockerDirection(0, 8);
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    layPtzLeft.setSelected(false);
                    mRockerPresenter.sendRockerDirection(0, 0);
                    break;
            }
            return true;
        }
    };

    /**
     * Zoom and preset commands by code. Codes 1 and 2 step optical zoom through DP 1004 when the
     * last 1003 reply has maxzoom other than 1. Otherwise they change the local zoom step around
     * the view center; step 6, for example, gives scale (6 - 1) / 5 + 1 = 2. Codes 3, 4 and 8 send
     * ZoomPtzEnter on DP 1005. Codes 5 and 6 send a preset number on DP 1006 and 1007. Code 7
     * sends ZoomEnter(0).
     */
    private void setZoom(int i, int pos) {
        switch (i) {
            case 1: // 缩小
                if (deviceZoomEnter != null && deviceZoomEnter.getMaxzoom() != 1) {
                    Log.e(TAG, "qwe....2222 zoom=" + i);
                    set20224DP(1004, new Gson().toJson(new ZoomEnter(2)));
                } else {
                    if (zoomSize > 1) {
                        zoomSize--;
                        if (zoomSize <= 1) {
                            zoomSize = 1;
                        }
                        videoView.setPivotX(videoView.getWidth() / 2);
                        videoView.setPivotY(videoView.getHeight() / 2);
                        setScale((float) ((zoomSize - 1) * 1.0 / 5 + 1));
                    }
                }
                break;
            case 2: // 放大
                if (deviceZoomEnter != null && deviceZoomEnter.getMaxzoom() != 1) {
                    Log.e(TAG, "qwe....1111 zoom=" + i);
                    set20224DP(1004, new Gson().toJson(new ZoomEnter(1)));
                } else {
                    if (zoomSize < 40) {
                        zoomSize++;
                        if (zoomSize >= 40) {
                            zoomSize = 40;
                        }
                        videoView.setPivotX(videoView.getWidth() / 2);
                        videoView.setPivotY(videoView.getHeight() / 2);
                        setScale((float) ((zoomSize - 1) * 1.0 / 5 + 1));
                    }
                }
                break;
            case 3:
                set20224DP(1005, new Gson().toJson(new ZoomPtzEnter(2)));
                break;
            case 4:
                set20224DP(1005, new Gson().toJson(new ZoomPtzEnter(1)));
                break;
            case 5: // 预设位
                JSONObject object1 = new JSONObject();
                try {
                    object1.put("presetcall", pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                set20224DP(1006, object1.toString());
                break;
            case 6: // 设置预设位
                JSONObject object2 = new JSONObject();
                try {
                    object2.put("presetset", pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                set20224DP(1007, object2.toString());
                break;
            case 7: //变焦恢复默认
                Log.e(TAG, "qwe....7777 zoom=" + i);
                set20224DP(1004, new Gson().toJson(new ZoomEnter(0)));
                break;
            case 8:
                set20224DP(1005, new Gson().toJson(new ZoomPtzEnter(0)));
                break;
        }
    }
}
