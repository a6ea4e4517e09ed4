/*
 * Runs the live video screen for one camera and its playback, orientation, PTZ presets, rocker
 * control and device status. init resolves the device record, either from the intent cid or from
 * the static apDevice for direct AP links, and then builds the quick menu, preset list and video
 * view and registers the receivers and the DP callback. onStart registers device observers and
 * calls startPlay. For most devices startPlay connects at once, but for devices with the
 * LITEOS_DEVICE property it starts a WeakHandler loop that resends a wakeup data point and
 * reconnects every 3 s while polling sleep status every 500 ms. handleMsg advances the shared
 * state (isPlaying, isLoading, STOPTAG, isConnected, isConnectTimeout) from transport callbacks,
 * and onStop tears the stream down through doStopVideo. Device settings travel as JSON data points
 * sent by set20224DP or get20224DP and answered in onDpCallback.
 */
package com.prinono.netcam.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.cylan.panorama.CameraParam;
import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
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
import com.telberix.agreement.msgpack.bean.MsgCidData;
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
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.APPContants;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.adapter.PtzCollectAdapter;
import com.prinono.netcam.activity.device.listener.PlayStateListener;
import com.prinono.netcam.activity.device.utils.ShotPhotoAnimation;
import com.prinono.netcam.activity.device.view.RockerControllerView;
import com.prinono.netcam.activity.device.view.Switcher;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ZoomDialogUtils;
import com.prinono.netcam.dp.bean.DeviceZoomEnter;
import com.prinono.netcam.dp.bean.GunballParamsEnter;
import com.prinono.netcam.dp.bean.GunballParamsSettingEnter;
import com.prinono.netcam.dp.bean.GunballVideoEnter;
import com.prinono.netcam.dp.bean.PresetCollect;
import com.prinono.netcam.dp.bean.PresetCollectList;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.engine.ClientUDP;
import com.prinono.netcam.receiver.HeadsetPlugObserver;
import com.prinono.netcam.util.BitmapUtil;
import com.prinono.netcam.util.LruCacheUtils;
import com.prinono.netcam.util.OrientationListener;
import com.prinono.netcam.util.OrientationUtil;
import com.prinono.netcam.util.PlayUtils;
import com.prinono.netcam.util.VideoViewFactoryUtil;
import com.prinono.netcam.widget.TouchImageView;
import com.prinono.netcam.widget.VideoViewFactory;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;
import com.ys.module.util.app.ActivityCollectorUtils;
import com.ys.module.util.px.DensityUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is handed out as every listener it implements: video container, headset
 * observer, orientation util, rocker views, rocker controller feedback, DPManager and
 * CallbackManager. Each registration made here has to be undone in onStop or onDestroy.
 */
public class PlayerVideoOldActivity extends BaseSessionActivity implements
        VideoContainer.PlayCtrlLinstener, HeadsetPlugObserver.OnHeadsetPlugListener, OrientationListener,
        PlayStateListener, RobotSyncCallBack, ClientUDP.IMountModeListener,
        RockerControllerView.OnEdgeChangeCallback, RockerController.RockerCommandFeedbackCallback,
        View.OnClickListener,
        DPManager.DPCallback {

    /**
     * These are WeakHandler message codes. They are "what" values, not delays. The history wait
     * also uses the literal code 1111, which has no constant.
     */
    private static final int HANDLE_GET_1027_CMD = 110;
    private static final int HANDLE_GET_SLEEP_STATUS = 106;
    private static final int HANDLE_PIC = 101;
    private static final int HANDLE_RE_PLAY = 105;
    private static final int HANDLE_SAVE_PIC = 102;
    private static final int HANDLE_SEND_WAKEUP_CMD = 109;
    private static final int HANDLE_SPEARK = 103;
    /**
     * In spite of its name, this is only a message code. The 3000 ms auto-hide delay is passed
     * separately wherever this code is posted.
     */
    private static final int HIDE_CTRL_VIEW_DELAY = 100;
    private static final String TAG = "PlayerVideoOldActivity";
    /**
     * Request code for opening DeviceSettingActivity from the title bar's right button.
     */
    public static final int TO_SET_DEVICE = 1;
    private static final int TO_SET_PERSPECTIVE = 2;
    /**
     * The caller must assign this before it starts the activity with isAPLive set, because init
     * copies it into dev and reads dev.os straight away.
     */
    public static MsgCidData apDevice;
    /**
     * These bounds apply to pinch zoom in onTouchEventReflect. A pinch result inside the open
     * range (1, 10) is applied, a result under 1 is clamped to 1, and a result of 10 or more is
     * dropped.
     */
    public static final int SCALE_MAX = 10;
    private static final int SCALE_MIN = 1;

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    @BindView(R.id.container)
    VideoContainer container;

    @BindView(R.id.tb_horizontal_voice)
    ImageButton tb_horizontal_voice;

    @BindView(R.id.tb_horizontal_mic)
    ImageButton tb_horizontal_mic;

    @BindView(R.id.ico_land_shot)
    ImageView hsaveSnapShot;

    @BindView(R.id.ctrl_container)
    View ctrl_container;
    @BindView(R.id.ll_reset)
    LinearLayout ll_reset;
    @BindView(R.id.tv_land_stream)
    TextView tv_land_stream;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.iv_ring_horizontal)
    ImageView ivRingHorizontal;

    @BindView(R.id.iv_zoom)
    ImageView zoomScreen;

    @BindView(R.id.root)
    RelativeLayout root;

    /**
     * Both objects are filled from the replies to ids 1003 and 1011 in onDpCallback.
     * gunballParamsEnter is also updated locally by onMovePositionListener and passed to
     * container.setShowGunball on every orientation switch.
     */
    DeviceZoomEnter deviceZoomEnter;
    GunballParamsEnter gunballParamsEnter;

    ZoomDialogUtils zoomDialogUtils;

    int gunballStatus = 0;
    int zoomSize = 1;

    ImageView faceMenuDot;
    View historyVideo;
    TextView volumeMenu;
    View safeProtectLayout;
    @BindView(R.id.rl_ptz_contro)
    View rl_ptz_contro;
    @BindView(R.id.rlc_ptz)
    RecyclerView rlc_ptz;
    PtzCollectAdapter mAdapter;

    /**
     * True means the overlay controls are hidden. Taps flip it, and HIDE_CTRL_VIEW_DELAY forces it
     * back to true. In landscape it is kept true while the rocker panel is open.
     */
    boolean hideCtrlState = true;
    /**
     * Tracks the layout this activity last applied, not the raw sensor. setReslution reads it to
     * decide whether to swap screen width and height.
     */
    private boolean horizontal = false;
    private TextureView videoView;
    private AudioManager audioManager;
    private PropertiesLoader loader;
    private boolean isPanoramic;
    private WeakHandler handler;
    private Context ctx;
    private MsgCidData dev;
    /**
     * These hold the stream resolution parsed by initResolution. Both stay 0 until a resolution is
     * known, and setReslution skips all sizing while they are 0.
     */
    private int devHeight;
    private int devWidth;
    /**
     * This is set to this in init, so every notification runs onPlayerStateChange here.
     */
    private PlayStateListener playStateListener;
    /**
     * startPlay sets this before any frame arrives and returns early while it is true. Stop and
     * failure paths clear it.
     */
    private boolean isPlaying = false;
    /**
     * These flags drive the low-power wakeup loop. A TRANSPORT_READY message sets isConnected and
     * ends the loops. isConnectTimeout becomes true after about 20 s of sleep-status polling
     * without a connection, and from then on the transport failure and disconnect paths act.
     */
    boolean isConnected = false;
    boolean isConnectTimeout = false;
    private LinearLayout quickMenuLayout;
    View ossTv;
    View shareTv;
    View ptzSetting;
    private NotifyDialog nofitySdDlg;
    private boolean isCloudOpen = false;
    private boolean showUseCase = false;
    private int height;
    private int width;
    /**
     * This is true from startPlay until the first NOTIFY_RTCP report with a nonzero frame rate.
     * While it is true, the orientation handlers keep the loading control view shown.
     */
    private boolean isLoading = false;
    private int STOPTAG = 0; //0:正常 1：stop，停止数据 2:网络异常
    /**
     * Reset to 0 whenever an RTCP report carries a nonzero frame rate.
     */
    private int recvZeroFrameRate = 0;
    private HeadsetPlugObserver headsetPlugReceiver;
    private IncomingPhoneReceiver incomingReceiver;
    /**
     * The incoming-call receiver sets this when a wired headset is on. HANDLE_SPEARK reads it to
     * choose between the headset route and the speakerphone.
     */
    private boolean isConnectHeadsetPlug = false;
    private VideoViewFactory factory;
    /**
     * This is true while the rocker panel is open. It keeps landscape controls hidden, and when
     * the screen rotates, the matching rocker setup is re-applied.
     */
    private boolean mRockerControllerEnabled = false;
    /**
     * Sends rocker directions and stop commands for dev.cid. It is created in init and released in
     * onDestroy.
     */
    private RockerController mRockerPresenter;
    @BindView(R.id.rocker_cover)
    View mRockerCover;
    @BindView(R.id.less)
    ImageView mLess;
    @BindView(R.id.plus)
    ImageView mPlus;

    @BindView(R.id.rocker_controller)
    RockerControllerView mRockerController;
    @BindView(R.id.land_less)
    ImageView mLandLess;
    @BindView(R.id.land_plus)
    ImageView mLandPlus;

    @BindView(R.id.rocker_controller_land)
    RockerControllerView mLandRockerController;

    @BindView(R.id.ico_land_remote_rocker)
    ImageView mLandRockerMenu;

    @BindView(R.id.horizontal_rocker_panel)
    RelativeLayout mHorizontalRockerPanel;

    @BindView(R.id.land_zoom_container)
    LinearLayout mLandCameraZoomContainer;

    @BindView(R.id.camera_zoom_container)
    LinearLayout mCameraZoomContainer;

    private NotifyDialog firmwareUpgradeDialog;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_player_old;
    }

    @Override
    protected void init() {
        Log.e(TAG, "qwe....init()");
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
                startActivityForResult(new Intent(ctx, DeviceSettingActivity.class).putExtra("CIDINFO", dev.cid), TO_SET_DEVICE);
            }
        });

        // Only a non-empty cached value replaces the default LuStreamType_sd, and it must be a
        // decimal integer for parseInt.
        String mode = CacheUtil.getVideoPreviewKey("streamMode");
        if (mode != null && mode.length() > 0) {
            curStreamType = Integer.parseInt(mode);
        }

        // The hardware volume keys adjust the voice-call stream while this screen is shown, which
        // is the same stream requestAudioFocus asks for.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // ctx has to be assigned before registerOrUnRegisterReceiver, which passes it to
        // LocalBroadcastManager.
        ctx = this;
        //wifi直连的情况下不从maplist里拿对象
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        // In direct AP mode the record comes from the static apDevice, not from the device list.
        if (isAPLive) {
            dev = apDevice;
        } else {
            String cid = getIntent().getStringExtra("CIDINFO");
            // With no cid the page finishes at once. isBacked is also set, and the wakeup and
            // sleep-status loops check it and stop.
            if (TextUtils.isEmpty(cid)) {
                LogUtils.e(TAG+":empty cid will finish page");
                this.isBacked = true;
                finish();
                return;
            }
            dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
            // A cid with no matching device also finishes the page. dev is given an empty
            // MsgCidData rather than being left null.
            if (dev == null) {
                dev = new MsgCidData();
                isBacked = true;
                finish();
                return;
            }
        }

        tb_horizontal_mic.setVisibility(DeviceParamUtil.isSupportTalkBack(dev.os) ? View.VISIBLE : View.GONE);
        tb_horizontal_voice.setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);

        // The menu, PTZ list and player view all read dev.os, so they can only be built after dev
        // has been resolved above.
        initMenuView();
        initPtz();
        initPlayView();
        playStateListener = this;
        container.setOnPlayerListener(this);

        handler = new WeakHandler(this);

        registerOrUnRegisterReceiver(true);
        //反向控制
        mRockerPresenter = new RockerController(dev.cid, dev.os);
        mRockerPresenter.setCommandFeedbackCallback(this);


        // This runs asynchronously and only updates isCloudOpen when the result arrives.
        getCloudStatus();

        // Replies to get20224DP and set20224DP are delivered to onDpCallback. The callback is
        // removed again in onDestroy.
        DPManager.get().addDpCallback(this);

        loader = PropertiesLoader.getInstance();
        // GUNBALL marks the dual-lens layout. The same property later selects the smaller rocker,
        // the switcher behavior and the extra 1011 requests.
        container.setLoader(loader.hasProperty(dev.os, "GUNBALL"));
        container.setDev(dev, loader.hasProperty(dev.os, "GUNBALL"));

        // This has to run after loader is assigned, because it checks the GUNBALL property.
        initmrControllerSize();
    }

    /**
     * For GUNBALL devices the rocker and its cover shrink to two thirds. The product is taken
     * before the division, so 300 px becomes 200 px and 100 px becomes 66 px. This only makes
     * sense for fixed pixel sizes: a WRAP_CONTENT value of -2 would become -1, which is
     * MATCH_PARENT.
     */
    private void initmrControllerSize(){
        if (loader.hasProperty(dev.os,"GUNBALL")){
            ViewGroup.LayoutParams params = mRockerController.getLayoutParams();
            int w = params.width * 2 / 3;
            int h = params.height * 2 / 3;

            params.width = w;
            params.height = h;
            mRockerController.setLayoutParams(params);


            ViewGroup.LayoutParams params1 = mRockerCover.getLayoutParams();
            int w1 = params1.width * 2 / 3;
            int h1  = params1.height * 2 / 3;

            params1.width = w1;
            params1.height = h1;

            mRockerCover.setLayoutParams(params1);
        }

    }

    /**
     * The preset list starts empty. It is filled by the id 1001 reply and changed by id 1000
     * replies and by ptzCollectDelete.
     */
    private void initPtz() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rlc_ptz.setLayoutManager(manager);
        mAdapter = new PtzCollectAdapter(this);
        rlc_ptz.setAdapter(mAdapter);
    }

    /**
     * init calls this with true and onDestroy calls it with false. The null checks matter because
     * init can finish early, before the receivers have been created.
     */
    private void registerOrUnRegisterReceiver(boolean register) {
        if (register) {
            incomingReceiver = new IncomingPhoneReceiver();
            // Phone state arrives as a local broadcast on the "send_action" action and is handled
            // by IncomingPhoneReceiver.
            IntentFilter intentfilter = new IntentFilter("send_action");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(incomingReceiver, intentfilter);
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
     * Builds the quick menu in this order: cloud storage (owner only, only when the device
     * supports it at a high enough version), SD video, share (owner only), PTZ presets and volume
     * (when supported). menuSize counts every added item, including a PTZ item that is hidden
     * later.
     */
    private void initMenuView() {

        List<View> menuList = new ArrayList<>();
        int menuSize = 0;
        quickMenuLayout = (LinearLayout) findViewById(R.id.quick_menu_layout);
        // Each row of menu items spans the full width of quick_menu_layout.
        ViewGroup.LayoutParams menuContainerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //云存储系列
        if (!DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            if (DeviceParamUtil.hasCloudStorage(dev.os) && DeviceParamUtil.overMinCloudStorageVersion(dev.os, dev.version) ) {
                ossTv = LayoutInflater.from(this).inflate(R.layout.include_play_item, null, false);
                TextView tvOss = (TextView) ossTv.findViewById(R.id.tv_name);
                tvOss.setText(getString(R.string.Cloud_storage));
                ImageView iv_icon = (ImageView) ossTv.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(R.mipmap.ico_cloud_save);
                ossTv.setOnClickListener(this);
                menuList.add(ossTv);
                menuSize++;
            }
        }


        // The SD video item is added in every case. For owned devices it is enabled further down
        // only while the device is online, and onPlayerStateChange enables it once playback
        // starts.
        historyVideo = LayoutInflater.from(this).inflate(R.layout.include_play_item, null, false);
        TextView tvSdVideo = (TextView) historyVideo.findViewById(R.id.tv_name);
        tvSdVideo.setText(getString(R.string.SD_video));
        ImageView iv_icon = (ImageView) historyVideo.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(R.mipmap.ico_sd_video);
        historyVideo.setOnClickListener(this);
        menuList.add(historyVideo);
        menuSize++;


        if (!DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            shareTv = LayoutInflater.from(this).inflate(R.layout.include_play_item, null, false);
            TextView tvShare = (TextView) shareTv.findViewById(R.id.tv_name);
            tvShare.setText(getString(R.string.SHARE));
            ImageView icon = (ImageView) shareTv.findViewById(R.id.iv_icon);
            icon.setImageResource(R.mipmap.ico_device_shard);
            shareTv.setOnClickListener(this);
            menuList.add(shareTv);
            menuSize++;
        }

        ptzSetting = LayoutInflater.from(this).inflate(R.layout.include_play_item, null, false);
        TextView tvPtz = (TextView) ptzSetting.findViewById(R.id.tv_name);
        tvPtz.setText(getString(R.string.ptz_collect_text));
        ImageView iv_ptz = (ImageView) ptzSetting.findViewById(R.id.iv_icon);
        iv_ptz.setImageResource(R.mipmap.ico_ptz_setting);
        ptzSetting.setOnClickListener(this);
        menuList.add(ptzSetting);
        menuSize++;

        volumeMenu = (TextView) LayoutInflater.from(this).inflate(R.layout.menu_item_layout, null, false);
        volumeMenu.setText(getString(R.string.greenpass_audiosetting));
        volumeMenu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_volume_set_selector, 0, 0);
        // Computed here but applied after the rows are built, where it controls the visibility of
        // the PTZ item, the rocker panel and the landscape rocker button.
        boolean hasRockerController = DeviceParamUtil.hasRemoteControl(dev.os, dev.share_account);
        boolean hasVolumeControl = DeviceParamUtil.hasVolumeControl(dev.os);
        if (hasVolumeControl) {
            volumeMenu.setOnClickListener(this);
            menuList.add(volumeMenu);
            menuSize++;
        }


        // With weight 1 and wrap-content width, the items in a row share its width equally. The
        // same params object is reused for every child.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuParams.leftMargin = 10;
        menuParams.rightMargin = 10;
        menuParams.bottomMargin = 10;
        menuParams.topMargin = 10;
        menuParams.gravity = Gravity.CENTER;
        menuParams.weight = 1;

        // Up to five items fit in one row. With more, items 0–4 go to the first row, 5–10 (six
        // items) to the second, and 11 onward to the third. All three rows are added even if some
        // are empty.
        if (menuSize <= 5) {
            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setGravity(Gravity.CENTER_HORIZONTAL);

            for (View view : menuList) {
                layout1.addView(view, menuParams);
            }
            quickMenuLayout.addView(layout1, menuContainerParams);

        } else if (menuSize > 5) {

            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout layout2 = new LinearLayout(this);
            layout2.setOrientation(LinearLayout.HORIZONTAL);
            layout2.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout layout3 = new LinearLayout(this);
            layout3.setOrientation(LinearLayout.HORIZONTAL);
            layout3.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int i = 0; i < menuList.size(); i++) {
                if (i < 5) {
                    layout1.addView(menuList.get(i), menuParams);
                } else if (i >= 5 && i <= 10) {
                    layout2.addView(menuList.get(i), menuParams);
                } else if (i > 10) {
                    layout3.addView(menuList.get(i), menuParams);
                }
            }

            quickMenuLayout.addView(layout1, menuContainerParams);
            quickMenuLayout.addView(layout2, menuContainerParams);
            quickMenuLayout.addView(layout3, menuContainerParams);
        }

        //分享设备有些设置项不能设置
        if (DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            findViewById(R.id.ico_land_set).setVisibility(View.GONE);
        }else {
            historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
        }
        String finalAlias = "";
        if (dev != null) {
            finalAlias = dev.getFinalAlias();
        }
        tb_title.setTitle(finalAlias);


        // The quick menu is only forced visible when remote control exists. Otherwise it keeps the
        // visibility set in the layout.
        if (hasRockerController) {
            quickMenuLayout.setVisibility(View.VISIBLE);
        }
        mLandRockerMenu.setVisibility(hasRockerController ? View.VISIBLE : View.GONE);
        // The PTZ item stays in its row and counts toward the row split even when it is hidden
        // here.
        ptzSetting.setVisibility(hasRockerController ? View.VISIBLE : View.GONE);
        findViewById(R.id.remote_rocker_panel).setVisibility(hasRockerController ? View.VISIBLE : View.GONE);
        mRockerController.setRockerEdgeCallback(this);
        mLandRockerController.setRockerEdgeCallback(this);
        mCameraZoomContainer.setVisibility(DeviceParamUtil.hasCameraZoom(dev.os, dev.share_account) ? View.VISIBLE : View.GONE);


        // The ring button appears only for one OEM configuration combined with dev.os 52. In every
        // other case it is hidden.
        if ("nistulgrow".equals(OEMConf.getOEM())) {
            if (dev.os == 52) {
                ivRingHorizontal.setVisibility(View.VISIBLE);
            } else {
                ivRingHorizontal.setVisibility(View.GONE);
            }
        } else {
            ivRingHorizontal.setVisibility(View.GONE);
        }

    }

    /**
     * isCloudOpen becomes true only when the call succeeds and service_status is 2. When the flag
     * b is false, the check short-circuits before cloudStatus is read, so a missing status object
     * is not touched on failure.
     */
    private void getCloudStatus() {
        LogUtils.i("webplay getcloudstatus");
        Oss.getInstance().getOssStatus(this.dev.cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean b, CloudStatus cloudStatus, String s) {

                if (!b || cloudStatus.service_status != 2) {
                    PlayerVideoOldActivity.this.isCloudOpen = false;
                    if (!b) {
                        LogUtils.d("获取云存储状态失败 ，信息：" + s);
                    }
                    return;
                }

                PlayerVideoOldActivity.this.isCloudOpen = true;

            }
        });

    }


    /**
     * The zoom button only returns to portrait, and only while playing.
     */
    @OnClick(R.id.iv_zoom)
    public void onZoomScreen(View v) {
        if (isPlaying) {
            setVerticalStyle();
        }
    }


    /**
     * Both branches post HANDLE_SPEARK one second later, and that handler picks the speaker or
     * headset route.
     */
    private void requestAudioFocus(boolean b) {
        if (!b) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        } else {
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        handler.sendEmptyMessageDelayed(HANDLE_SPEARK, 1000);
    }

    /**
     * On a permanent focus loss the listener abandons its own request, so no further focus
     * callbacks arrive for it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        }
    };


    /**
     * 直播、录制
     *
     * @param checked
     */
    @Override
    public void onPlayButtonUiChanged(CompoundButton buttonView, boolean checked) {

        // Turning the button on clears the failure count and starts playback. Turning it off takes
        // a snapshot first, while the last frame is still in the view, and then disconnects. The
        // snapshot comes back through the video event listener and becomes the cover image and the
        // cached thumbnail.
        container.setPlayerUiChecked(checked);
        if (checked) {
            transportFailedCount = 0;
            startPlay();
        } else {
            //存图
            factory.takeSnapshot(false, devWidth, devHeight);
            setStopStyle();
        }

    }


    /**
     * STOPTAG 1 marks a normal stop, and setVerticalStyle only resets the play control in that
     * state. The error state 2, set by setExceptionStyle, is left shown.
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
        // The SD video item is re-enabled when a stream starts, even if it was disabled while the
        // device was offline.
        if (isPlaying && (historyVideo.getVisibility() == View.VISIBLE)) {
            historyVideo.setEnabled(true);
        }
    }

    /**
     * Switches to the portrait layout. horizontal must be false before setReslution runs, because
     * setReslution decides whether to swap screen width and height from it. The pending auto-hide
     * message is cancelled so it cannot hide the portrait controls later.
     */
    private void setVerticalStyle() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (findViewById(R.id.land_guide) != null) {
            findViewById(R.id.land_guide).setVisibility(View.GONE);
        }
        findViewById(R.id.ll_ctrl_layout).setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.VISIBLE);
        ctrl_container.setVisibility(View.VISIBLE);
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        horizontal = false;
        container.setShowGunball(gunballParamsEnter, true);
        setReslution();
        // A stopped player resets its play control only after a normal stop (STOPTAG 1), so the
        // error view from an exception state stays visible.
        if (!isPlaying) {    //停播
            if (STOPTAG == 1) {
                container.resetPlayCtrl();
            }
        } else {
            if (isLoading) {
                container.showCtrlViewByIndex(1);
            }
        }
        hideCtrlState = true;
        container.hideLandCtrl(true);
        // The video view is told about the orientation change only after the container has been
        // resized.
        factory.detectOrientationChange();
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
        // If the rocker panel was open in landscape, the rocker stays enabled in portrait, but
        // only its flags are updated.
        if (mRockerControllerEnabled) {
            showRockerControllerView();
        }
        if (isPlaying) {
            container.hideSwitch(false);
        }
    }

    /**
     * Switches to fullscreen landscape. Requested orientation 0 is ActivityInfo landscape and 8 is
     * reverse landscape. horizontal is set before setReslution for the same reason as in
     * setVerticalStyle.
     */
    private void setHorizontalStyle(boolean isReverse) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.ll_ctrl_layout).setVisibility(View.GONE);
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        ll_title.setVisibility(View.GONE);
        ctrl_container.setVisibility(View.GONE);
        setRequestedOrientation(isReverse ? 8 : 0);
        horizontal = true;
        container.setShowGunball(gunballParamsEnter, false);
        container.hideCtrl(true);
        // Landscape controls start visible unless the rocker panel is open, and they are hidden
        // again after 3 s by the message posted below.
        hideCtrlState = mRockerControllerEnabled;
        container.hideLandCtrl(hideCtrlState);
        if (isLoading) {
            container.showCtrlViewByIndex(1);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3 * 1000);
        setReslution();
        factory.detectOrientationChange();
        showLandGuide();
        if (mRockerControllerEnabled) {
            showLandRockerControllerView();
        }

    }

    /**
     * 首次横屏时显示操作引导
     */
    private void showLandGuide() {
        // Shown once: the preference flag is cleared as soon as the guide appears. The finger
        // moves 100 px up over 3 s and restarts forever until the guide is tapped. showUseCase
        // lets the back button dismiss the guide first.
        if (DeviceParamUtil.showLandUseCase(dev.os) && PreferenceUtil.getIsFirstVerticalScreen(this)) {
            showUseCase = true;
            PreferenceUtil.setIsFirstVerticalScreen(this, false);
            findViewById(R.id.v_guide).setVisibility(View.VISIBLE);
            final Animation top = new TranslateAnimation(0, 0, 0, -100);
            top.setRepeatCount(Animation.INFINITE);
            top.setRepeatMode(Animation.RESTART);
            top.setDuration(3000);
            findViewById(R.id.land_guide_finger).startAnimation(top);
            findViewById(R.id.land_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.cancel();
                    v.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * The layout follows the sensor while a stream is playing or loading. When stopped, only
     * non-landscape orientations pass the guard, so a stopped player can return to portrait but
     * never rotates into landscape. For example, a reading of 0 while stopped is ignored, and a
     * reading of 1 while horizontal switches to portrait. Readings 0 and 8 count as landscape, and
     * 1 and 9 as portrait.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (isPlaying || isLoading || (orientation != 0 && orientation != 8)) {
            if ((orientation == 1 || orientation == 9) && horizontal) {
                Log.e(TAG, "onOrientationChanged: VerticalStyle");
                setVerticalStyle();
            } else if ((orientation == 0 || orientation == 8) && !horizontal) {
                Log.e(TAG, "onOrientationChanged: HorizontalStyle");
                setHorizontalStyle(orientation == 8);
            }
        }
    }

    @OnClick(R.id.ll_back)
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The back button works in three stages: it first dismisses the guide, then leaves
        // landscape, and only then closes the page. Clearing all handler messages ends the wakeup
        // loop, the sleep-status poll and the 1027 poll.
        if (showUseCase) {
            findViewById(R.id.land_guide).setVisibility(View.GONE);
            showUseCase = false;
            return;
        }
        if (horizontal) {
            setVerticalStyle();
            return;
        }
        this.isBacked = true;
        handler.removeCallbacksAndMessages(null);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Every resume asks for the 1003 value. GUNBALL devices also ask for 1011, FLOW_RECHARGE
        // devices for 1013, and BATTERY devices start the repeating 1027 poll.
        get20224DP(1003);


        if (loader.hasProperty(dev.os, "GUNBALL")){
            get20224DP(1011);
        }

        if (PropertiesLoader.getInstance().hasProperty(dev.os, "FLOW_RECHARGE")) {
            get20224DP(1013);
        }
        if (PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY")) {
            handler.sendEmptyMessage(HANDLE_GET_1027_CMD);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The orientation callback is removed so the sensor cannot rotate the layout while the
        // page is paused. onStart adds it back.
        OrientationUtil.getInstance().removeCallback(this);

        // The frame from this moment becomes the cover image and the thumbnail shown when the page
        // returns.
        if (isPlaying) {
            //存图
            factory.takeSnapshot(false, devWidth, devHeight);
        }
    }

    /**
     * 视频播放控制
     */
    @Override
    protected void onStart() {
        super.onStart();
        isAppeared = true;
        Log.e(TAG, "qwe....onStart()");
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }

        // Observers and device registration come before startPlay, so the connection callbacks for
        // this start reach handleMsg.
        CallbackManager.getInstance().addDPObserver(this);
        CallbackManager.getInstance().addObserver(this);
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));

        // The page always starts in portrait, even if it was stopped in landscape.
        if (horizontal) {
            setVerticalStyle();
        }

        OrientationUtil.getInstance().addCallback(this);
        OrientationUtil.getInstance().enable();

        // Direct AP mode starts at once, without waiting on the history flag.
        if (isAPLive) {
            transportFailedCount = 0;
            startPlay();
            return;
        }
        //如果是历史录像
        if (APPContants.isHistory) {
            handler.sendEmptyMessageDelayed(1111, 100);
        } else {
            LogUtils.e(TAG+"activity::::开溜");
            // GUNBALL devices always start on switcher index 0 instead of the saved stream mode.
            if (loader.hasProperty(dev.os, "GUNBALL")) {
                container.setSwitcherIndex(0);
            }
            container.setPlayerChecked(true);
            transportFailedCount = 0;
            startPlay();
        }

    }

    protected void onStop() {
        super.onStop();
        // Clearing isAppeared stops the 1027 requests and stops the sleep-status poll from
        // re-posting itself.
        isAppeared = false;
        doStopVideo();
    }


    /**
     * AudioManager lookups are routed to the application context, so the manager held in
     * audioManager is bound to the application rather than to this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });

    }

    /**
     * Closes the rocker panel and re-enables the landscape rocker button.
     */
    @OnClick(R.id.rock_close)
    void onCloseRockerPanelClicked() {
        mLandRockerMenu.setEnabled(true);
        mRockerControllerEnabled = false;
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
    }

    /**
     * Opening the panel forces the landscape controls and the stream switcher hidden.
     * setHorizontalStyle also calls this to restore an open panel after rotation.
     */
    @OnClick(R.id.land_controller)
    void showLandRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
        hideCtrlState = true;
        container.hideLandCtrl(hideCtrlState);
        container.hideSwitch(true);
        mHorizontalRockerPanel.setVisibility(View.VISIBLE);
        if (DeviceParamUtil.hasCameraZoom(dev.os, dev.share_account)) {
            mLandCameraZoomContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same as the other close handler, but it also brings the stream switcher back for HD/SD
     * devices, because opening the panel hid it.
     */
    @OnClick(R.id.ll_close)
    void onLandCloseRockerPanelClicked() {
        mLandRockerMenu.setEnabled(true);
        mRockerControllerEnabled = false;
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
        if (mHasHDSd) {
            container.hideSwitch(false);
        }
    }

    /**
     * In portrait only the flags change. The visibility of the portrait panel was fixed in
     * initMenuView.
     */
    void showRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
    }


    @Override
    public void onClick(View v) {
        if (v == shareTv || v == ossTv || v == historyVideo) {
        } else if (v == safeProtectLayout) {
        }

    }

    /**
     * onPlayerStateChange calls this, so the rocker and the zoom buttons are usable only while a
     * stream is playing.
     */
    void enableRockerController(boolean enable) {
        mLandRockerController.setRockerBarEnabled(enable);
        mRockerController.setRockerBarEnabled(enable);
        mRockerCover.setVisibility(enable? View.VISIBLE:View.GONE);
        mLess.setEnabled(enable);
        mPlus.setEnabled(enable);
        mLandLess.setEnabled(enable);
        mLandPlus.setEnabled(enable);
    }


    private boolean mHasHDSd;
    /**
     * Stream mode values. curStreamType starts at the SD value and init may replace it with the
     * cached mode.
     */
    final int LuStreamType_auto = 0;
    final int LuStreamType_sd = 1;
    final int LuStreamType_hd = 2;
    /**
     * isBacked marks that the page is closing. The wakeup and sleep-status loops stop when they
     * see it.
     */
    boolean isBacked = false;
    int curStreamType = LuStreamType_sd;
    /**
     * True between onStart and onStop. The 1027 poll and the sleep-status poll only act while it
     * is true.
     */
    boolean isAppeared = false;
    boolean isAPLive = false;
    boolean wantOpenMic = false;


    /**
     * The switcher of a GUNBALL device sends the chosen index as JSON under id 1014 instead of
     * changing the stream mode.
     */
    private void setGunballVideo(int index) {
        GunballVideoEnter gunballVideoEnter = new GunballVideoEnter(index);
        set20224DP(1014, new Gson().toJson(gunballVideoEnter));
    }

    public void ptzCollectContro(final PresetCollect preset) {
        // The reply to a type-2 request shows the SCENE_SAVED toast in onDpCallback.
        preset.type = 2;//控制
        set20224DP(1000, new Gson().toJson(preset));
    }

    /**
     * Without a network, the method returns silently. After the user confirms, the preset is
     * removed from the list at once, and the type-3 reply calls deletePtz again.
     */
    public void ptzCollectDelete(final PresetCollect preset) {
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }

        final NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.DELETE, R.string.CANCEL);
        dialog.show(getString(R.string.delete_ptz_collect_tips_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                preset.type = 3;
                set20224DP(1000, new Gson().toJson(preset));
                mAdapter.deletePtz(preset);
            }
        }, null);

    }

    /**
     * Requests the current value of a single data point id. The answer arrives as a 20225 message
     * in onDpCallback.
     */
    public void get20224DP(int poiint) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{poiint});
    }

    /**
     * The JSON string is wrapped in a DPMsg stamped with the current millisecond time. getBytes
     * uses the platform default charset, which is UTF-8 on Android.
     */
    public void set20224DP(int point, String value) {
        DP.DPMsg set4180DP = new DP.DPMsg(point, System.currentTimeMillis(), value.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, action, set4180DP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks below cover an init that finished early, before the factory, the rocker
        // controller or the handler were created.
        OrientationUtil.getInstance().disable();

        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // HANDLE_SPEARK fetches a new AudioManager if it finds this null.
        audioManager = null;
        if (factory != null) {
            factory.onDestroy();
        }
        if (mRockerPresenter != null) {
            mRockerPresenter.release();
        }

        registerOrUnRegisterReceiver(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dev != null) {
            // The render key cid + TAG must match the key used by startRender in
            // NOTIFY_RESOLUTION.
            PlayUtils.getInstance().stopRender(dev.cid + TAG);
        }

        DPManager.get().removeDpCallback(this);
    }

    /**
     * The factory picks the view type for dev.os, and any nonzero type is treated as panoramic.
     * Panoramic views first apply the cached lens config and mount mode and then request both gyro
     * configs. processMsg handles the 1117 replies by re-reading the preferences.
     */
    private void initPlayView() {
        mHasHDSd = DeviceParamUtil.hasHD_SD(dev.os);
        factory = VideoViewFactoryUtil.getPlayView(this, dev.os);
        isPanoramic = factory.getViewType() != 0;
        videoView = factory.getView();


        if (isPanoramic) {
            setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
            updateDevMountMode();
            //请求镜头方位 两个type
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "tly").toBytes());
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "round").toBytes());
        }
        container.addVideoView(videoView);
        videoView.setDrawingCacheEnabled(true);
        addVideoListener();
        initResolution();
        setReslution();
        setPlayCtrlBtnStyle(false);

        if (mHasHDSd) {
            LogUtils.i(dev.cid + " 支持切换清晰度 ,当前清晰度为" + PreferenceUtil.getStreamMode(this, dev.cid));
            // A switcher event of type 1 changes the stream mode. Any other type selects a GUNBALL
            // lens through setGunballVideo.
            container.setSwitcherListener(new Switcher.SwitcherListener() {
                @Override
                public void switcher(View view, int progress, int type) {
                    LogUtils.e( "msg.get::mode::" + progress);
                    if (type == 1) {
                        sendStreamMode(progress);
                    }else {
                        setGunballVideo(progress);
                    }
                }
            });
        }

        // Debounced taps on the cover toggle the controls only in landscape. Each tap restarts the
        // 3 s auto-hide.
        container.getCover().setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (horizontal) {
                    handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
                    // For example: controls visible with the rocker closed → hidden; hidden →
                    // visible; rocker open → always hidden.
                    hideCtrlState = !hideCtrlState || mRockerControllerEnabled;
                    container.hideLandCtrl(hideCtrlState);
                    handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3 * 1000);
                }
            }
        });

        container.setHelpListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrl(view.getContext())));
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
     * The last config string applied. An identical string is skipped without parsing or
     * reconfiguring.
     */
    private String devConfig;

    /**
     * An empty config falls back to the top preset. devConfig is updated before parsing, so a
     * config that fails to parse is not retried until the string changes. For dev.os 135 the video
     * size is overridden to 2048×1536 before the camera parameters are built.
     */
    private void setDetails(String config) {
        if (!isPanoramic) {
            return;
        }
        if (!TextUtils.isEmpty(config)) {
            try {
                if (config.equals(devConfig)) return;
                devConfig = config;
                Details details = new Gson().fromJson(config, Details.class);
                if (dev.os == 135) {
                    details.videoHeight = 1536;
                    details.videoWidth = 2048;
                }
                if (details != null) {
                    CameraParam param = PlayUtils.getInstance().getCameraParam(details, dev.os);
                    LogUtils.i(dev.cid + " setConfigV360:" + details);
                    factory.configV360(param);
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
     * Snapshots taken with share set are saved to the gallery. Other snapshots become the cover
     * and the cached thumbnail. onSnapshot merges the bitmap through BitmapUtil.mergeBitmap first,
     * while onTakeSnapshot uses it unchanged. Calling handleMessage directly runs HANDLE_PIC at
     * once on the current thread instead of queueing it.
     */
    private void addVideoListener() {
        factory.setVideoEventListener(new VideoViewFactory.VideoEventListener() {
            @Override
            public void onSingleTap(float x, float y) {
                clickVideoView();
            }

            @Override
            public void onSnapshot(Bitmap bmp, boolean share) {
                if (bmp == null) return;
                if (share) {
                    savePic(bmp);
                } else {
                    Bitmap bitmap = BitmapUtil.mergeBitmap(bmp);
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return onTouchEventReflect(event);
            }

            @Override
            public void onTakeSnapshot(Bitmap bitmap, boolean share) {
                if (bitmap == null) return;
                if (share) {
                    savePic(bitmap);
                } else {
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }
        });
    }


    /**
     * When a drag on the GUNBALL overlay ends, the new level and vertical position are copied into
     * gunballParamsEnter and sent as id 1012.
     */
    TouchImageView.OnMovePositionListener onMovePositionListener = new TouchImageView.OnMovePositionListener() {
        @Override
        public void onLastMovePosition(int n1, int n2) {
            GunballParamsSettingEnter gunballParamsSettingEnter = new GunballParamsSettingEnter();
            gunballParamsSettingEnter.setLevel(n1);
            gunballParamsSettingEnter.setVert(n2);

            gunballParamsEnter.setCurlevel(n1);
            gunballParamsEnter.setCurvert(n2);

            set20224DP(1012, new Gson().toJson(gunballParamsSettingEnter));
        }
    };


    /**
     * Touch state for onTouchEventReflect. point_num counts the fingers down, and isCanMove goes
     * false after a pinch so that the release is not taken as a tap.
     */
    private boolean isCanMove = false;
    private boolean isMoving = false;
    private int point_num = 0;
    private double downX = 0, downY = 0;
    private double lastX = 0, lastY = 0;
    private double oldDist = 0, moveDist = 0;

    /**
     * One finger pans by moving the view's pivot and two fingers pinch-zoom. A release that did
     * not move and did not follow a pinch counts as a tap. Every event is consumed.
     */
    public boolean onTouchEventReflect(MotionEvent event) {
        int count = event.getPointerCount();
        if(videoView == null) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from the first finger. The last position is set to the down
                // point so the first move produces a zero offset.
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                isCanMove = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸
                // The distance between the two fingers when the second one lands is the baseline
                // for the pinch.
                oldDist = spacing(event);
                point_num++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (point_num == 1) {
                    // The pivot moves opposite to the finger. lastX/lastY follow the finger, so
                    // each event adds only the offset since the previous event.
                    float disX = (float) (lastX - event.getX());
                    float disY = (float) (lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    if (isCanMove) {
                        setSelfPivot(disX, disY);
                    }
                } else if (point_num == 2) {
                    moveDist = spacing(event);
                    double d = (moveDist - oldDist);
                    // The pinch distance change is scaled by the view width and added to the
                    // current scale. For example, a 1000 px wide view and fingers spreading by 200
                    // px add 0.2. oldDist is moved on after each event, so d is only the change
                    // since the previous move event.
                    float scale = (float) (videoView.getScaleX() + d / videoView.getWidth());
                    oldDist = moveDist;
                    // Results in the open range (1, 10) are applied, and anything under 1 snaps to
                    // 1. Exactly 1, or 10 and above, leaves the scale unchanged. For example, a
                    // scale of 1.05 with a 100 px pinch-in on a 1000 px view gives 0.95, which
                    // becomes 1.
                    if (scale > 1 && scale < SCALE_MAX) {
                        setScale(scale);
                    } else if (scale < SCALE_MIN) {
                        setScale(SCALE_MIN);
                    }

                    // While pinching, the pivot moves by the offset from the original down point,
                    // not by the offset since the last event.
                    double disX = (downX - event.getX());
                    double disY = (downY - event.getY());
                    setSelfPivot((float) disX, (float) disY);
                    isCanMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                point_num = 0;
                // A release counts as movement only when the view is zoomed and the finger moved
                // more than 1 px on some axis. At scale 1 a drag still ends as a tap.
                if ((videoView.getScaleX() > 1
                        && (Math.abs(event.getX() - downX) > 1
                        || Math.abs(event.getY() - downY) > 1))) {
                    isMoving = true;
                } else {
                    isMoving = false;
                }
                if (count == 1 && !isMoving && isCanMove) {
                    clickVideoView();
                }

                // Resets the state for the next gesture, so a tap after a pinch works again.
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
     * Moves the pivot by the offset and clamps it inside the view for the quadrant it lands in.
     * For example, a pivot of (500, 300) moved by (-600, 50) gives (-100, 350), which is set to x
     * = 0 with y capped at the view height.
     */
    private void setSelfPivot(float disX, float disY) {
        float vWidth = videoView.getWidth();
        float vHeight = videoView.getHeight();
        float x = videoView.getPivotX() + disX;
        float y = videoView.getPivotY() + disY;
        if (x < 0 && y < 0) {//左上角
            x = 0;
            y = 0;
        } else if (x > 0 && y < 0) {//右上角
            if (x > vWidth) x = vWidth;
            y = 0;
        } else if (x < 0 && y > 0) {//左下角
            x = 0;
            if (y > vHeight) y = vHeight;
        } else {//右下角
            if (x > vWidth) x = vWidth;
            if (y > vHeight) y = vHeight;
        }
        setPivot(x, y);
    }


    /**
     * 计算距离
     *
     * @param event
     * @return
     */
    private double spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers. For example, a 3 px by 4 px gap gives
        // 5. Any other pointer count returns 0.
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    public void setPivot(float x, float y) {
        videoView.setPivotX(x);
        videoView.setPivotY(y);
    }

    public void setScale(float scale) {
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }


    /**
     * The file name uses the time to the second, so two shots within the same second share a path.
     * The PNG is written on the calling thread. Copying to DCIM and the media broadcast run on a
     * background thread, and the shutter animation is queued at once.
     */
    private void savePic(Bitmap bmp) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        final String picPath = PathGetter.getJiaFeiGouPhotos() + dateFormat.format(new Date()) + ".png";
        BitmapUtil.saveBitmap2file(bmp, picPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.saveFileToDCIMCamera(ctx, new File(picPath), true);
                Utils.sendBroad2System(ctx, picPath);
            }
        }).start();
        handler.sendEmptyMessage(HANDLE_SAVE_PIC);
    }

    private void savePicAnimation() {
        // Posted to root so the animation is built on the UI thread after any pending layout.
        root.post(new Runnable() {
            @Override
            public void run() {
                ShotPhotoAnimation shotPhotoAnimation = new ShotPhotoAnimation(ctx, root);
            }
        });

    }


    /**
     * Toggles the controls and restarts the 3 s auto-hide. In landscape an open rocker panel keeps
     * them hidden. For example, hidden with the rocker closed becomes visible, and 3 s later the
     * handler hides them again.
     */
    private void clickVideoView() {
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        hideCtrlState = !hideCtrlState;
        if (horizontal) {
            hideCtrlState = hideCtrlState || mRockerControllerEnabled;
            container.hideLandCtrl(hideCtrlState);
        } else {
            container.hideCtrl(hideCtrlState);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3 * 1000);
    }

    /**
     * The thumbnail is cached in memory under the device cid. showDefultImg reads it back as the
     * cover.
     */
    private void saveBitmaptoCache(Bitmap bitmap) {
        LruCacheUtils.savePicToMemory(dev.cid, bitmap);
    }

    /**
     * Accepts "WxH" or "prefix,WxH" and uses the part after the first comma. For example,
     * "1,1920x1080" gives 1920×1080. The string must contain an "x". Without a saved value the
     * fields keep their previous values.
     */
    private void initResolution() {

        String resolution = PreferenceUtil.getResolution(this, dev.cid);
        if (TextUtils.isEmpty(resolution)) {
            return;
        }
        String devReslution = "";
        if (resolution.contains(",")) {
            devReslution = resolution.split(",")[1];
            String[] ss = devReslution.split("x");
            devWidth = StringUtils.toInt(ss[0]);
            devHeight = StringUtils.toInt(ss[1]);
        } else {
            String[] ss = resolution.split("x");
            devWidth = StringUtils.toInt(ss[0]);
            devHeight = StringUtils.toInt(ss[1]);
        }

    }

    /**
     * 画质，音频 截图 拍照 播放/暂停是否可用
     *
     * @param isPlaying
     */
    private void setPlayCtrlBtnStyle(boolean isPlaying) {
        hsaveSnapShot.setEnabled(isPlaying);
        zoomScreen.setEnabled(isPlaying);
        tb_horizontal_mic.setEnabled(isPlaying);
        tb_horizontal_voice.setEnabled(isPlaying);
        // Stopping also deselects the mic and voice buttons and closes the landscape rocker panel.
        if (!isPlaying) {
            tb_horizontal_mic.setSelected(false);
            tb_horizontal_voice.setSelected(false);
            if (horizontal) {
                onLandCloseRockerPanelClicked();
            }
        }
    }

    /**
     * An offline device shows the offline error. Otherwise the cached snapshot is used as the
     * cover, or the loading background when there is none.
     */
    private void showDefultImg() {
        if (!DeviceParamUtil.isDevOnLine(dev.net)) {
            setExceptionStyle(R.string.OFFLINE_ERR);
            return;
        }
        container.resetPlayCtrl();

        if (!TextUtils.isEmpty(LruCacheUtils.isExit(dev.cid))) {
            Bitmap bitmap = LruCacheUtils.getPicFromMemory(dev.cid);
            container.getCover().setImageBitmap(bitmap);
        } else {
            container.getCover().setBackgroundResource(R.mipmap.bg_loading);
        }
    }


    /**
     * Perspective 1 selects wall mount. Any other stored value selects top mount.
     */
    private void updateDevMountMode() {
        perspective = PreferenceUtil.getPerspectiveMode(ctx, dev.cid);
        factory.setMountMode(perspective == 1 ?
                VideoViewFactory.MountMode.WALL : VideoViewFactory.MountMode.TOP);
    }

    /**
     * Ignored while a stream is playing. Low-power devices outside AP mode do not connect here:
     * they send the wakeup data point and start the 500 ms sleep-status poll, and the first
     * connect happens 3 s later in HANDLE_SEND_WAKEUP_CMD. Every other device connects at once,
     * over LAN in AP mode. isPlaying is set before any frame arrives.
     */
    public void startPlay() {

        if (isPlaying) {
            return;
        }

        if (loader.hasProperty(dev.os, "LITEOS_DEVICE")
                && !isAPLive
        ) {
            Log.e(TAG, "qwe...是低功耗设备");
            sendWakeupCmd();
            wakeupSecond = 0;
            handler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);

            sendWakeupSecond = 0;
            isConnected = false;
            isConnectTimeout = false;
            handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 3000);
        } else {
            sendStreamMode(curStreamType);
            if (isAPLive) {
                PlayUtils.getInstance().connectToPeer_Lan(dev.cid, dev.ip, dev.mac);
            } else {
                PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
            }
        }

        // A saved mode of -1 means no mode is known yet, so the mode is queried from the device.
        // Otherwise the saved mode is re-applied to the switcher. GUNBALL devices keep their lens
        // index.
        if (DeviceParamUtil.hasHD_SD(dev.os)) {
            //设置清晰度
            container.hideSwitch(false);
            if (!loader.hasProperty(dev.os, "GUNBALL")) {
                container.setSwitcherIndex(PreferenceUtil.getStreamMode(ctx, dev.cid));
            }
            if (PreferenceUtil.getStreamMode(ctx, dev.cid) == -1) {
                setStream();
            } else {
                try {
                    setStreamModeByDP(PreferenceUtil.getStreamMode(ctx, dev.cid));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }


        container.showCtrlViewByIndex(1);
        isPlaying = true;
        isLoading = true;
    }

    private int perspective;


    /**
     * Removes the wakeup, sleep-status and history messages first, so no loop reconnects after the
     * stop. It then detaches the observers, unregisters the device, returns to portrait,
     * disconnects, and notifies the listener with the now-false isPlaying.
     */
    private void doStopVideo() {
        handler.removeMessages(HANDLE_GET_SLEEP_STATUS);
        handler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
        handler.removeMessages(1111);
        LogUtils.e(TAG+"activity::::onStop");
        CallbackManager.getInstance().removeDPObserver(this);
        CallbackManager.getInstance().delObserver(this);
        if (dev == null) {
            LogUtils.e(TAG+"activity::::Device is Emptey");
            return;
        }

        unregistDev(dev.cid);

        if (horizontal) {
            setVerticalStyle();
        }
        LogUtils.e(TAG+"activity::::setStopStyle");
        setStopStyle();
        handler.removeMessages(HANDLE_RE_PLAY);
        playStateListener.onPlayerStateChange(isPlaying);
        videoView.setDrawingCacheEnabled(false);
        videoView.destroyDrawingCache();
    }

    int wakeupSecond = 0;
    int sendWakeupSecond = 0;


    /**
     * The wakeup request is the JSON {"wakeup":1} sent under id 1025.
     */
    void sendWakeupCmd() {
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
     * Queries the 513 value (stream mode) from the device. The reply is used only when it comes
     * from this cid and holds at least one value, which is unpacked as an int and stored.
     */
    private void setStream() {
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(dev.cid,
                513L, now()))
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader mHeader) throws Exception {
                        DP.QueryDPRsp rsp = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                        if (rsp.caller.equals(dev.cid) && !rsp.map.isEmpty() && !rsp.map.get(513).isEmpty()) {
                            int mode = MsgPackUtils.unpackInt(rsp.map.get(513).get(0).value);
                            setStreamModeByDP(mode);
                        }
                    }
                }));
    }

    private void sendStreamMode(int mode) {
    }

    /**
     * Disconnects on the same path that connected, LAN for AP mode. In landscape the play control
     * is not reset here, which leaves that to setVerticalStyle.
     */
    private void setStopStyle() {
        LogUtils.i(TAG+":set stop Style ,disconnect ");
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

    private void setExceptionStyle(int messageCode) {
        isPlaying = false;
        container.setExceptionStyle(messageCode);
        // STOPTAG 2 keeps the error view when the layout later returns to portrait.
        STOPTAG = 2;
        setPlayCtrlBtnStyle(isPlaying);
    }


    /**
     * Sizes the video area. Nothing happens until the stream resolution is known. From SDK 26 on,
     * the screen size is swapped when needed so that width is the long side in landscape. For
     * example, a screen reported as 1080×2340 in landscape becomes 2340×1080.
     */
    private void setReslution() {

        if (devHeight == 0 && devWidth == 0) return;
        width = DensityUtil.getScreenWidth(this);
        height = DensityUtil.getScreenHeight(this);
        if (Build.VERSION.SDK_INT > 25) {
            LogUtils.w("未处理前的分辨率为: " + width + "*" + height);
            if (horizontal && width < height) {
                // XOR swap of width and height, done without a temporary variable.
                width ^= height;
                height ^= width;
                width ^= height;
            } else {
                if (!horizontal && (width > height)) {
                    width ^= height;
                    height ^= width;
                    width ^= height;
                }
            }
        }
        LogUtils.w("最终的屏幕分辨率是: " + width + "*" + height);

        // A panoramic view is square (width × width) in portrait and fills the screen height in
        // landscape.
        if (isPanoramic) {
            int videoHeight = horizontal ? height : width;
            container.setReslution(width, videoHeight, videoHeight, horizontal);
        } else {
            // Keeps the stream's aspect ratio, capped at the screen height. For example, a
            // 1920×1080 stream on a 1080 px wide portrait screen gives 1080 × 1080 / 1920 = 607
            // px.
            int textamHeight = devHeight * width / devWidth > height ? height : devHeight * width / devWidth;
            container.setReslution(width, horizontal ? height : textamHeight, textamHeight, horizontal);
            if (horizontal) {
                Log.i("setHorizontalStyle", "竖屏");
                // Resetting the pivot and the scale to 1 undoes any pinch zoom after a resize.
                videoView.setPivotX(width);
                videoView.setPivotY(height);
                this.videoView.setScaleX(1);
                this.videoView.setScaleY(1);
            } else {
                Log.i("setHorizontalStyle", "横屏");
                videoView.setPivotX(width);
                videoView.setPivotY(textamHeight);
                this.videoView.setScaleX(1);
                this.videoView.setScaleY(1);
            }
        }

    }


    /**
     * The mode is stored before the UI changes. The switcher update goes through runOnUiThread so
     * callers on any thread can use this method. GUNBALL devices keep their lens index.
     */
    private void setStreamModeByDP(int mid) throws IOException {
        PreferenceUtil.setStreamMode(ctx, dev.cid, mid);

        LogUtils.e("setStreamModeByDP mode: " + mid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loader.hasProperty(dev.os, "GUNBALL")) {
                    container.setSwitcherIndex(mid);
                }
            }
        });

    }

    @Override
    public void onSyncData(int type, byte[] data) {
        // Only type 20211 is handled, and only the first DP in the list is examined.
        if (type == 20211) {
            try {
                DP.ReceivedDP receivedDP = MsgPackUtils.unpack(data, DP.ReceivedDP.class);
                LogUtils.i("[" + receivedDP.mId + " " + receivedDP.caller + " " + receivedDP.callee + " " + receivedDP.seq
                        + " dataSize:" + (receivedDP.list == null ? 0 : receivedDP.list.size()) + "]");
                if (receivedDP.list != null && receivedDP.list.size() != 0) {
                    DP.DPMsg dpmsg = receivedDP.list.get(0);
                    if (dpmsg != null && dpmsg.id == 513) {
                        //清晰度
                        setStreamModeByDP(MsgPackUtils.unpackInt(dpmsg.value));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onModeChanged(String cid, short mode) {
        // A mount mode pushed for this cid is stored first, because updateDevMountMode reads it
        // back from the preferences.
        if (TextUtils.equals(cid, dev.cid)) {
            PreferenceUtil.setPerspectiveMode(this, dev.cid, mode);
            updateDevMountMode();
        }
    }

    @Override
    public void onRockerEdgeChanged(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerEdgeChanged,rockerAngle:" + rockerAngle + ",edgeSlide:" + edgeSlide);
        // An edgeSlide of 0 sends nothing. Locked and changed edges send the same direction
        // command.
        if (edgeSlide != 0) {
            mRockerPresenter.sendRockerDirection(rockerAngle, edgeSlide);
        }
    }

    @Override
    public void onRockerEdgeLocked(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerEdgeLocked: " + edgeSlide);
        if (edgeSlide != 0) {
            mRockerPresenter.sendRockerDirection(rockerAngle, edgeSlide);
        }
    }

    @Override
    public void onRockerEnd() {
        mRockerPresenter.sendRockerEnd();
    }

    @Override
    public void onRockerDirectionLimit(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerDirectionLimit,rockerAngle:" + rockerAngle + ",edgeSlide:" + edgeSlide);
        ToastUtil.showToast(this, getString(R.string.LENS_CANNOT_TURN));
    }

    @Override
    public void onSendRockerDirectionFinished(boolean success) {
        Log.e("RockerDebug", "onSendRockerDirectionFinished,success:" + success);
    }

    @Override
    public void onDpCallback(DP.MHeader header) {
        LogUtils.e("header.source::" + new String(header.source));
        LogUtils.e(header.toString());
        // 20201 carries a query reply, and only the 540 entry is read. 20225 carries forwarded DP
        // replies, and those are used only when the caller is this device.
        switch (header.mId) {
            case 20201:
                try {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    LogUtils.e("respone::" + rsp.toString());
                    DP.MapArray array = rsp.map.get(540);
                    if (array != null && array.size() > 0) {
                        DP.DPValue dpValue = array.get(0);
                        // The value is trimmed and its first character dropped, and the JSON
                        // starts at the first '{'. A status of 0 is only logged.
                        String value = new String(dpValue.value, "UTF-8").trim().substring(1);
                        String json = value.substring(value.indexOf("{"));
                        LogUtils.e("dp value::" + json);
                        try {
                            JSONObject valueJson = new JSONObject(json);
                            LogUtils.e("test111 wakeup return valueJson::" + valueJson);
                            if (valueJson.getInt("status") == 0) {
                                LogUtils.e("test111 wakeup succeed::");
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 20225:
                Log.e("msg.ge", "onDpCallback:" + header.toString() + ",str:"
                        + MsgPackUtils.unpackToStrNoThrow(header.source));
                MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
                if (forwardDP.list != null && header.caller.equals(dev.cid)) {
                    for (DP.DPMsg dpMsg : forwardDP.list) {
                        try {
                            String value = new String(dpMsg.value, "UTF-8");
                            String json = value.substring(value.indexOf("{"));
                            LogUtils.e("msg.get::data:" + json);
                            // A 1001 preset list replaces the adapter's list and then re-requests
                            // 1011 (GUNBALL only) and 1003.
                            if (dpMsg.id == 1001) {
                                PresetCollectList presetList = new Gson().fromJson(json, PresetCollectList.class);
                                mAdapter.setList(presetList.getData());
                                if (loader.hasProperty(dev.os, "GUNBALL")) {
                                    get20224DP(1011);
                                }
                                get20224DP(1003);
                            } else if (dpMsg.id == 1000) {
                                PresetCollect preset = new Gson().fromJson(json, PresetCollect.class);
                                // For type 1, code 1 shows the preset-limit toast and any other
                                // code adds the item. Type 2 shows the saved toast, and type 3
                                // removes the preset.
                                switch (preset.type) {
                                    case 1:
                                        if (preset.code == 1) {
                                            ToastTool.showNormalShort(this, R.string.max_8_ptz_collect_text);
                                        } else {
                                            mAdapter.addItem(preset);
                                        }
                                        break;
                                    case 2:
                                        ToastTool.showNormalShort(this, R.string.SCENE_SAVED);
                                        break;
                                    case 3:
                                        mAdapter.deletePtz(preset);
                                        break;
                                }
                            } else if (dpMsg.id == 1011) {
                                gunballParamsEnter = new Gson().fromJson(json, GunballParamsEnter.class);
                                container.addTouch(gunballParamsEnter, horizontal, onMovePositionListener);
                            } else if (dpMsg.id == 1003) {
                                deviceZoomEnter = new Gson().fromJson(json, DeviceZoomEnter.class);
                                // The zoom value reaches the dialog only when one exists.
                                // Otherwise it is only stored in deviceZoomEnter.
                                if (zoomDialogUtils != null) {
                                    zoomDialogUtils.setZoom(deviceZoomEnter);
                                }
                            } else if (dpMsg.id == 1022) {
                                SdStatusEnter sdStatusEnter = new Gson().fromJson(json, SdStatusEnter.class);
                                if (dev != null) {
                                    dev.sdcard = sdStatusEnter.getSdstatus();
                                    // An SD status of 1 also clears dev.err.
                                    if (sdStatusEnter.getSdstatus() == 1) {
                                        dev.err = 0;
                                    }
                                }
                            } else if (dpMsg.id == 1027) {
                                container.updateBattery();
                            }
                            LogUtils.e("msg.get::msg.id:" + dpMsg.id + ":msg.version:" + dpMsg.version + ":"
                                    + new String(dpMsg.value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }


    /**
     * While the phone rings, audio switches to call mode. If the speakerphone is on, it is turned
     * off, the voice-call volume is written back unchanged, and audio focus is released.
     */
    private class IncomingPhoneReceiver extends BroadcastReceiver {
        public IncomingPhoneReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentStr = intent.getStringExtra("PhoneReceiver");
            if (intentStr != null && TextUtils.equals(intentStr, "CALL_STATE_RINGING")) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // 判断耳机是否插入
                if (audioManager.isWiredHeadsetOn()) {
                    // Only a wired headset sets this flag. Nothing here clears it.
                    isConnectHeadsetPlug = true;
                }
                // 判断扬声器是否打开
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                }


            }
        }

    }

    @Override
    public void handleMsg(int type, Object obj) {
        super.handleMsg(type, obj);
        // The message type is the ordinal of MSG_TO_UI. Types past the end are ignored.
        CallMessageCallBack.MSG_TO_UI[] values = CallMessageCallBack.MSG_TO_UI.values();
        if (type >= values.length) {
            return;
        }
        CallMessageCallBack.MSG_TO_UI msg = values[type];
        switch (msg) {
            case TRANSPORT_READY:
                // Setting isConnected ends both the 3 s reconnect loop and the 500 ms sleep-status
                // poll the next time either runs.
                isConnected = true;
                isConnectTimeout = false;

                break;
            case TRANSPORT_FAILED:
                // On the wakeup path, transport failures are ignored until isConnectTimeout is
                // set. This is because the wakeup retry disconnects and reconnects every 3 s. Only
                // a failure after the 20 s window shows the error there.
                if (isConnectTimeout || isAPLive || !loader.hasProperty(dev.os, "LITEOS_DEVICE")) {
                    LogUtils.i("test111 why failed " + msg.name() + " ,disConnect");
                    if (isAPLive) {
                        PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);
                    } else {
                        PlayUtils.getInstance().disconnect(dev.cid);
                    }

                    isPlaying = false;
                    setExceptionStyle(R.string.UPDATE_FAIL);
                }
                break;

            case RECV_DISCONN:
                // A disconnect becomes an error only after the wakeup timeout. For devices that
                // never run the wakeup loop, isConnectTimeout stays false, so this case does
                // nothing.
                if (isConnectTimeout) {
                    if (isAPLive) {
                        PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);
                    } else {
                        PlayUtils.getInstance().disconnect(dev.cid);
                    }

                    isPlaying = false;
                    setExceptionStyle(R.string.UPDATE_FAIL);
                }
                break;
            case NOTIFY_RESOLUTION:

                // The resolution is stored, re-parsed and applied to the layout before rendering
                // starts under the cid + TAG key. The controls and the cover are then hidden, and
                // the listener is told that playback has started.
                String resolution = new String((byte[]) obj);
                Log.i(TAG, "qwe.....resolution: " + resolution);
                PreferenceUtil.setResolution(this, dev.cid, resolution);
                initResolution();
                setReslution();
                PlayUtils.getInstance().startRender((dev.cid + TAG), videoView);
                container.showCtrlViewByIndex(0);
                isPlaying = true;
                hideCtrlState = true;

                container.hideCtrl(hideCtrlState);
                container.hideCover(true);
                playStateListener.onPlayerStateChange(isPlaying);
                updateDevMountMode();
                break;

            case MSGPACK_MESSAGE:
                if (dev == null) {
                    return;
                }
                if (obj instanceof MsgHeader) {
                    MsgHeader header = (MsgHeader) obj;
                    processMsg(header.msgId, header, obj);
                }
                break;

            case NOTIFY_RTCP:
                // 更新码率
                String[] s = new String((byte[]) obj).split("x");
                int frameRate = StringUtils.toInt(s[0]);
                container.setFlowValue(s);
                Log.i(TAG, "qwe....NOTIFY_RTCP s=" + Arrays.toString(s));
                if (frameRate == 0) {
                    break;
                }
                //数据延续正常，重置计数位
                recvZeroFrameRate = 0;
                if (isPlaying && isLoading) {
                    container.showCtrlViewByIndex(0);
                    container.hideCtrl(true);
                }

                isLoading = false;
                break;


        }
    }

    /**
     * Handles device pushes in place. Most cases check that the message belongs to dev.cid before
     * they change the shared dev record.
     */
    private void processMsg(int mid, MsgHeader header, Object obj) {
        int result;
        switch (mid) {
            case 15011:
                Log.i(TAG, "MID_REGISTER_FACE_PUSH 注册人脸收到15011回复 ");
                result = ((RegisterFacePush) header).getResult();
                if (result == 0) {
                    PreferenceUtil.setHasNewRegister(this, dev.cid, true);
                    faceMenuDot.setVisibility(View.VISIBLE);
                }
                break;


            case 1057:
            // A successful config result (ret 0) for this device copies its vid into dev.
            case 1059:
                //设置设备参数结果
                MsgDeviceConfig returnMsg = (MsgDeviceConfig) header;
                if (TextUtils.equals(dev.cid, returnMsg.cid) && returnMsg.ret == 0) {
                    dev.vid = returnMsg.vid;
                }
                break;

            case 1009:
                MsgSyncLogout logoutMsg = ((MsgSyncLogout) header);
                MyApp.logout(this);
                // Trigger ids 1010 and 1007 show the password-changed message. Every other trigger
                // shows the session message.
                if (logoutMsg.trigger_id == 1010 || logoutMsg.trigger_id == 1007) {
                    MyApp.showForceNotifyDialog(this, getString(R.string.PWD_CHANGED));
                } else {
                    MyApp.showForceNotifyDialog(this, getString(R.string.RET_ESESSION_NOT_EXIST));
                }

                break;


            // sd卡被拔出和插入
            case 114:
                // This case casts obj rather than header, but both refer to the same message
                // object.
                MsgSyncSdcard msgSyncSdcard = (MsgSyncSdcard) obj;
                if (TextUtils.equals(dev.cid, msgSyncSdcard.caller)) {
                    dev.sdcard = msgSyncSdcard.sdcard;
                    dev.err = msgSyncSdcard.err;
                }
                break;


            // SD卡格式化结果
            case 119:
                mProgressDialog.dismissDialog();
                MsgCidSdcardFormatRsp cidSdCardFormatRsp = (MsgCidSdcardFormatRsp) header;
                if (TextUtils.equals(dev.cid, cidSdCardFormatRsp.caller)) {
                    dev.sdcard = cidSdCardFormatRsp.sdcard;
                    dev.err = cidSdCardFormatRsp.err;
                    // The result toast appears only when ActivityCollectorUtils.isFirst(this)
                    // holds. An SD value of 0 or a nonzero error counts as failure.
                    if(ActivityCollectorUtils.isFirst(this)){
                        if (dev.sdcard == 0 || dev.err != 0) {
                            ToastUtil.showFailToast(this,getString(R.string.SD_ERR_3));
                        } else {
                            ToastUtil.showSuccessToast(this,getString(R.string.SAVE));
                        }
                    }
                }
                break;

            //当前设备离线
            case 1065:
                MsgSyncCidOffline offline = (MsgSyncCidOffline) header;
                if (TextUtils.equals(dev.cid, offline.cid)) {
                    // Marking the device offline also disables the SD video item.
                    dev.net = 0;
                    dev.netName = "";
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                }
                break;


            //设备上线
            case 1064:
                MsgSyncCidOnline online = (MsgSyncCidOnline) header;
                if (TextUtils.equals(dev.cid, online.cid)) {
                    dev.net = online.net;
                    dev.netName = online.name;
                    dev.version = online.version;
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                }
                break;

            case 1066:
                MsgPush msgPush = (MsgPush) header;
                if (!TextUtils.equals(dev.cid, msgPush.cid)) break;
                // Push type 7 sets sdcard to 0 and type 13 sets it to 1. Other push types leave
                // the SD fields unchanged.
                if (msgPush.push_type == 7 || msgPush.push_type == 13) {
                    dev.sdcard = msgPush.push_type == 7 ? 0 : 1;
                    dev.err = msgPush.err;
                }
                break;

            case 1117:
                if (!header.caller.equals(dev.cid)) { //数据校验
                    break;
                }
                // The reply type chooses which cached config to re-apply: mount mode for the tly
                // reply, lens details for the round reply.
                if (header instanceof MsgDevGYROCfgRspTly) {
                    updateDevMountMode();
                } else if (header instanceof MsgDevGYROCfgRspRound) {
                    setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
                }
                break;

        }
    }

    @Override
    public boolean isSystemTitle() {
        return true;
    }

    @Override
    public void onHeadsetPlugOn() {

    }

    @Override
    public void onHeadsetPlugOff() {

    }

    @OnClick(R.id.ico_land_set)
    public void toSettings() {
    }

    /**
     * Handles the timed messages. Each message first checks that the weakly held activity still
     * exists.
     */
    private class WeakHandler extends Handler {
        private WeakReference<PlayerVideoOldActivity> weak;

        WeakHandler(PlayerVideoOldActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerVideoOldActivity activity = weak.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                case HANDLE_SEND_WAKEUP_CMD:
                    // The reconnect loop stops once connected, once the page is closing, or while
                    // the app is in the background. Otherwise it resends the wakeup, reconnects
                    // from scratch and re-posts itself after 3 s. The sleep-status timeout also
                    // removes it.
                    if (isConnected || isBacked || AppBackgroundChecker.getInstance().isBackground()) {
                        break;
                    }
                    sendWakeupCmd();
                    Log.i(TAG, "qwe...3s发起连接");

                    if (isAPLive) {
                        PlayUtils.getInstance().disconnect_Lan(dev.cid, dev.ip, dev.mac);
                    } else {
                        PlayUtils.getInstance().disconnect(dev.cid);
                    }
                    sendStreamMode(curStreamType);
                    if (isAPLive) {
                        PlayUtils.getInstance().connectToPeer_Lan(dev.cid, dev.ip, dev.mac);
                    } else {
                        PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os, 0);
                    }
                    handler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 3000);
                    break;

                case HANDLE_GET_1027_CMD:
                    if (isAppeared) {
                        get20224DP(1027);
                    }
                    // The 1027 poll re-posts itself every 3 s and is cleared by onBackPressed
                    // and onDestroy. Requests are sent only while isAppeared.
                    handler.sendEmptyMessageDelayed(HANDLE_GET_1027_CMD, 3000);
                    break;

                case HIDE_CTRL_VIEW_DELAY:
                    // The auto-hide always hides, whichever orientation is current.
                    activity.hideCtrlState = true;
                    if (activity.horizontal) {
                        activity.container.hideLandCtrl(hideCtrlState);
                    } else {
                        activity.container.hideCtrl(hideCtrlState);
                    }
                    break;
                case HANDLE_PIC:
                    Bitmap b = (Bitmap) msg.obj;
                    activity.container.setCoverImg(b);
                    break;
                case HANDLE_SAVE_PIC:
                    activity.savePicAnimation();
                    break;

                case HANDLE_SPEARK:
                    if (activity.audioManager == null) {
                        activity.audioManager = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
                    }
                    // With a wired headset the speakerphone is turned off. Otherwise communication
                    // mode is set and the speakerphone turned on.
                    if (activity.isConnectHeadsetPlug) {
                        // 外接耳机
                        activity.audioManager.setSpeakerphoneOn(false);
                    } else {
                        // 外放
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setSpeakerphoneOn(true);
                    }
                    break;
                case 1111:
                    // Every pass, including the passes that are still waiting, falls through to
                    // the sleep-status query below.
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
                    // 不 break，继续执行下面的休眠状态查询
                case HANDLE_GET_SLEEP_STATUS:

                    Log.i(TAG, "qwe...获取休眠状态");
                    // Each pass asks for the 540 value, and onDpCallback reads the status from it.
                    // The poll stops when connected, when closing, or while the page is not shown.
                    // After 40 passes at 500 ms (about 20 s), isConnectTimeout is set and both
                    // wakeup loops are removed.
                    DPManager.get().querySingleDP(dev.cid, 540L, now());

                    if (isConnected || isBacked) {
                        break;
                    }
                    if (isAppeared) {
                        if (++wakeupSecond < 40) {
                            handler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);
                        } else {
                            isConnectTimeout = true;
                            handler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                            handler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                        }
                    }

                    break;
                case HANDLE_RE_PLAY:
                    activity.container.refreshPlay();
                    break;

            }
        }
    }

    /**
     * Set to 0 before every startPlay call from the play button, onStart and the history wait.
     */
    int transportFailedCount = 0;


}
