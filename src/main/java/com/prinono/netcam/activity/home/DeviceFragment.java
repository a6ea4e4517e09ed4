/*
 * Shows the account's cameras as a pull-to-refresh list and keeps each row current. Request sends
 * the list request from a worker thread; the reply reaches handleMsgpackMsg, which refills the
 * adapter and devList, and the other packets handled there patch single rows by cid and redraw.
 * onDpCallback takes data-point replies from DPManager and updates ICCID, SD card, battery, sleep
 * and power state, the last two in public static maps keyed by cid. While the phone is on a camera
 * hotspot, showAP swaps the list for one card fed by P2PMgt callbacks. Power-on runs as timed
 * loops on mHandler tied to wakingupCID.
 */
package com.prinono.netcam.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cylan.panorama.GLUtils;
import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.Constants;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgForwardData;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgClientPushSimpleNotice;
import com.telberix.agreement.msgpack.bean.MsgClientReportSim;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.bean.MsgPush;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOffline;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOnline;
import com.telberix.agreement.msgpack.bean.MsgSyncLogout;
import com.telberix.agreement.msgpack.bean.MsgSyncSdcard;
import com.telberix.agreement.msgpack.bean.MsgSyncUrl;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.msgpack.request.MsgDeleteSceneReq;
import com.telberix.agreement.msgpack.request.MsgGetAccountinfoReq;
import com.telberix.agreement.msgpack.response.LoginRsp;
import com.telberix.agreement.msgpack.response.MsgCidSdcardFormatRsp;
import com.telberix.agreement.msgpack.response.MsgCidlistRsp;
import com.telberix.agreement.msgpack.response.MsgRelayMaskInfoRsp;
import com.telberix.agreement.msgpack.response.MsgSetCidAliasRsp;
import com.telberix.agreement.msgpack.response.MsgUnbindCidRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.HandlerThreadUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.WifiUtils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.addDevice.LuSelectAddTypeActivity;
import com.prinono.netcam.activity.home.adapter.DeviceListAdapter;
import com.prinono.netcam.activity.userInfo.MyAccountActivity;
import com.prinono.netcam.dialog.APDialog;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.ProgressDialogUtil;
import com.prinono.netcam.dp.bean.IccidDpBean;
import com.prinono.netcam.dp.bean.LuBatteryEnter;
import com.prinono.netcam.dp.bean.LuPowerEnter;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.engine.LuICCIDFlowCenter;
import com.prinono.netcam.engine.MyService;
import com.prinono.netcam.util.IccidUtil;
import com.prinono.netcam.util.LruCacheUtils;
import com.prinono.netcam.util.PxUtils;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.unad.sdk.UNADBannerAdLoader;
import com.unad.sdk.dto.UnadError;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.fragment.base.BaseFragment;
import com.ys.module.log.LogUtils;
import com.ys.module.util.app.ActivityCollectorUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session and DP listeners are added in init and removed in onDestroy. The device-prop
 * observer is added in onStart and removed in onStop, so prop changes only redraw the list while
 * the fragment is started.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener, DevicePropsManager.DevicePropObserver, AppConnector.SessionChangedListener, DPManager.DPCallback {
    private static final String TAG = "DeviceFragment";
    /**
     * Request codes compared in onActivityResult; results other than RESULT_OK are ignored there.
     */
    public static final int RESULT_TO_SET_COVER = 1;
    public static final int RESULT_TO_ADD_SCENE = 2;
    public static final int RESULT_TO_ADD_IHOME_EXCEPTION = 3;

    /**
     * Opcodes for Request: 1 sends the device-list request, 2 deletes the enabled scene.
     */
    private static final int TCP_GET_LIST = 1;
    private static final int TCP_DELETE_SCENC = 2;

    public static final int HANDLER_MSG_TOAST_GONE = 1;
    public static final int HANDLER_TO_SAVE_SCENE_COVER = 2;
    public static final int HANDLER_TO_SET_THEME = 3;
    public static final int HANDLER_HTTP_GET_LIST = 4;
    public static final int HANDLER_CLICK_BACK = 5;
    public static final int HANDLER_HOMECOVER_COMPLETE = 6;
    public static final int HANDLER_TO_SET_DEVICE = 7;
    public static final int DEFAULT_MAX_PIC_INDEX = 10;
    public static final int DEFAULT_MIN_PIC_INDEX = 1;
    public static final int DEFAULT_PIC_INDEX = 1;
    public static final int DEFAULT_NULL_PIC_INDEX = -1;
    /**
     * Private what-codes for the power-on loops, numbered apart from the public codes 1 to 7 that
     * go through the same mHandler.
     */
    private static final int HANDLE_GET_SLEEP_STATUS = 106;
    private static final int HANDLE_SEND_WAKEUP_CMD = 109;
    private static final int HANDLE_POWER_ON_RESULT = 110;
    private static final int HANDLE_POWER_ON_RESULT_REFRESH = 111;
    @BindView(R.id.btn_add_device)
    View btn_add_device;
    @BindView(R.id.layNoDevs)
    View layNoDevs;
    @BindView(R.id.layAdd)
    View layAdd;
    @BindView(R.id.lay_ap_device)
    FrameLayout lay_ap_device;
    @BindView(R.id.ap_img_play)
    ImageView ap_img_play;
    @BindView(R.id.ap_img_pic)
    ImageView ap_img_pic;
    @BindView(R.id.ap_tv_name)
    TextView ap_tv_name;
    @BindView(R.id.ap_tv_status)
    TextView ap_tv_status;
    @BindView(R.id.ap_iv_battery)
    ImageView ap_iv_battery;
    @BindView(R.id.ap_ll_battery)
    View ap_ll_battery;
    @BindView(R.id.ap_tv_battery)
    TextView ap_tv_battery;
    /**
     * Set in init by casting getActivity(), so the host must be a HomeActivity or init throws
     * ClassCastException.
     */
    public HomeActivity activity;
    private DeviceListAdapter mCidDataAdapter;
    /**
     * Static copy of the last non-empty device list reply; it is replaced, not merged, and an
     * empty reply leaves it as it was.
     */
    public static ArrayList<MsgCidData> devList = new ArrayList<>();
    @BindView(R.id.video_list)
    RecyclerView mListView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    private ProgressDialogUtil mProgressDialog;
    private BroadcastReceiver mScreenBroadcastReceiver;
    @BindView(R.id.notify_text)
    TextView mInfoView;
    /**
     * init sets this; the first online session callback only clears it, because initRecycle has
     * already sent the first list request. Each later online callback reconnects and refreshes.
     */
    public boolean firstLoadListener;
    /**
     * Becomes true on the first 1009 logout packet, so the forced notice dialog is shown once.
     */
    private boolean isLogout = false;
    private boolean isClickExit;
    private HomeCoverHelper mHomeCoverHelper;

    /**
     * Account id from the latest 1025 or 1027 reply with ret 0; passed to MyAccountActivity when
     * the notice bar is tapped.
     */
    private int vid;
    /**
     * Adapter count taken just before the add-device screen opens. A later device list longer than
     * this counts as "a device was added"; after each non-empty list it becomes the list size.
     * -1 until the first list of this run: that list adds nothing.
     */
    public static int devCount = -1;
    /**
     * Written as 2 by WifiSettingsDelegate once its dialog returns, whatever the answer.
     */
    public static int showApDialog = 0;
    public boolean useBigNumber = false;
    /**
     * While true, showAP does not read the Wi-Fi SSID and leaves the hotspot card as it is.
     */
    public static boolean isApSetNet = false;
    private APDialog dialogAp;
    /**
     * Bound to the looper of the thread that builds the fragment; P2PMgt connect results are
     * posted through it, and pull-to-refresh uses it to stop the spinner after 3000 ms.
     */
    Handler handler = new Handler();
    /**
     * Tick counters: wakeupSecond drives the HANDLE_GET_SLEEP_STATUS poll (timeout at 20 ticks of
     * 500 ms, about 10 s); sendWakeupSecond drives the HANDLE_SEND_WAKEUP_CMD resend loop, which
     * fails once it passes 10. showPowerOnAlert resets sendWakeupSecond to 0.
     */
    int wakeupSecond = 0, sendWakeupSecond = 0;
    /**
     * Cid of the camera being powered on; null means no power-on is running. A DP 1024 reply
     * counts as success only when its caller equals this value.
     */
    String wakingupCID = null;
    /**
     * Per-cid poweroff value from the last DP 540 reply, forced to 0 when a DP 1024 reply arrives
     * for the camera being woken; a missing cid reads as 0.
     */
    public static Map<String, Integer> powerStateMap = new HashMap<>();
    /**
     * Per-cid time in ms of that forced 0; DP 540 poweroff values are ignored until 5000 ms after
     * it.
     */
    public static Map<String, Long> powerStateMapTime = new HashMap<>();
    /**
     * Per-cid sleep flag, true when the DP 540 status field is 1; a missing cid reads as false.
     */
    public static Map<String, Boolean> sleepStateMap = new HashMap<>();
    @BindView(R.id.layBanner)
    FrameLayout layBanner;
    private UNADBannerAdLoader unadBannerAdLoader;
    /**
     * Set in onAttach; showAP and showAPOnline return at once before it, since both read the
     * context or resources.
     */
    private boolean isActivityAttach;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_device2;
    }


    public void setRelateFragment(AccountFragment relateFragment) {

    }

    /**
     * Setup order matters: activity and progress dialog come first because initData and the later
     * steps use them. initData may open the battery-optimization screen and asks for account info,
     * and initRecycle builds the adapter and sends the first list request.
     */
    @Override
    protected void init() {
        activity = (HomeActivity) getActivity();
        mProgressDialog = new ProgressDialogUtil(getActivity());

        // These maps are static and outlive an earlier fragment instance, so they are emptied
        // before the new list shows any state.
        powerStateMap.clear();
        sleepStateMap.clear();
        // Both listeners are removed again in onDestroy.
        AppConnector.getInstance().addSessionListener(this);
        DPManager.get().addDpCallback(this);

        initData();
        initRecycle();

        lay_ap_device.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        btn_add_device.setOnClickListener(this);
        firstLoadListener = true;
        //初始化广播
        registerReceiver();

        // A pending login failure in MyApp is shown once here, then the flag is cleared so a later
        // init doesn't repeat it.
        if (MyApp.isLoginFail) {
            MyApp.showForceNotifyDialog(activity, MyApp.loginFailMsg);
            MyApp.isLoginFail = false;
        }

        //load banner ad
        if (!MyApp.isAdTime()) {
            // The banner loads only when MyApp.isAdTime() is false; otherwise layBanner keeps its
            // layout visibility.
            loadBanner();
        }

    }

    /**
     * Fills layBanner with a banner; an error, close or click hides the whole layout, and only
     * showAP makes it visible again when the hotspot card is hidden.
     */
    private void loadBanner() {
        unadBannerAdLoader = new UNADBannerAdLoader(getActivity(), "YOUR_AD_UNIT_ID",
                layBanner, new UNADBannerAdLoader.UNADBannerADListener() {
            @Override
            public void onADError(UnadError unadError) {
                layBanner.setVisibility(View.GONE);
            }

            @Override
            public void onADReceive() {
                Log.e(TAG, "onADReceive");
            }

            @Override
            public void onADClosed() {
                Log.e(TAG, "onADClosed");
                layBanner.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {
                Log.e(TAG, "onADClicked");
                layBanner.setVisibility(View.GONE);
            }

            @Override
            public void onADPresent() {
            }
        });
        // The width is given in pixels: 320 dp at a density of 3 becomes 960 px.
        unadBannerAdLoader.setAdWidth(PxUtils.dpToPx(getContext(), 320));
        unadBannerAdLoader.setRefreshTime(30);
        unadBannerAdLoader.load();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isActivityAttach = true;
    }

    /**
     * Shows or hides the hotspot card by the SSID the phone is on now. With an SSID that starts
     * with OEMConf.HSL_CAM_AP_PREFIX, the list, empty view, notice bar, add button and banner are
     * hidden and the card shown; on any other SSID a visible card is hidden and the list or empty
     * view comes back.
     */
    public void showAP(boolean show, String ssid) {
        if (!isActivityAttach) return;
        if (!isApSetNet) {
            final String _ssid = WifiUtils.getSSID(getContext());
            if (!TextUtils.isEmpty(_ssid) && _ssid.startsWith(OEMConf.HSL_CAM_AP_PREFIX)) {
                if (lay_ap_device.getVisibility() == View.GONE) {
                    // The P2P manager is restarted and a LAN search begun only on the
                    // hidden-to-shown change, so repeated calls while the card is up don't restart
                    // the connection.
                    P2PMgt.getInstance().releaseDRABETO();
                    P2PMgt.getInstance().initDRABETO();
                    lay_ap_device.setVisibility(View.VISIBLE);
                    ap_tv_status.setText(R.string.NET_CONNECT);
                    ap_tv_name.setText(_ssid);
                    P2PMgt.getInstance().searchLan();
                    // The refresh layout stays visible around the card so a pull can run another
                    // LAN search.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    layNoDevs.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mInfoView.setVisibility(View.GONE);
                    btn_add_device.setVisibility(View.GONE);
                    layBanner.setVisibility(View.GONE);
                }
                return;
            } else if (lay_ap_device.getVisibility() == View.VISIBLE) {
                Log.e(TAG, "qwe...AP..showAP()...隐藏AP");
                lay_ap_device.setVisibility(View.GONE);
                mInfoView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                btn_add_device.setVisibility(View.VISIBLE);
                layBanner.setVisibility(View.VISIBLE);

                // Same choice as updateView: an empty adapter shows the no-devices layout,
                // otherwise the list with its spinner stopped.
                if (mCidDataAdapter.isEmpty()) {
                    mRefreshLayout.setVisibility(View.GONE);
                    layNoDevs.setVisibility(View.VISIBLE);
                } else {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mRefreshLayout.finishRefresh();
                    layNoDevs.setVisibility(View.GONE);
                }
            }
        }

        AppBackgroundChecker.getInstance().isBackground();
    }

    /**
     * Reflects a P2PMgt connect result on the card: 1 online with play button and battery, 2
     * offline, 3 a connect timeout shown with the Clear_SDCARD_tips5 text; other values change
     * nothing.
     */
    private void showAPOnline(int session, int status) {
        if (!isActivityAttach) return;
        if (status == 1) {
            ap_tv_status.setText(R.string.online);
            ap_tv_status.setTextColor(getResources().getColor(R.color.device_online_color));
            ap_tv_status.setSelected(true);
            ap_img_play.setVisibility(View.VISIBLE);
            mRefreshLayout.finishRefresh();

            // A snapshot is used only when LruCacheUtils.isExit returns a non-empty string for the
            // hotspot camera; a memory miss shows the loading image, and an empty result leaves
            // the current picture.
            if (!TextUtils.isEmpty(LruCacheUtils.isExit(P2PMgt.apDevice.cid))) {
                Bitmap bitmap = LruCacheUtils.getPicFromMemory(P2PMgt.apDevice.cid);
                if (bitmap != null) {
                    ap_img_pic.setImageBitmap(bitmap);
                } else {
                    ap_img_pic.setImageResource(R.mipmap.bg_loading);
                }
            }

            // Only devices whose os has the BATTERY property show the icon. Buckets are 5 or less,
            // 20, 40, 60, 80, then 100 for anything above 80, each with a charge variant; example:
            // 37 falls in the 40 bucket, 81 shows the full icon.
            if (PropertiesLoader.getInstance().hasProperty(P2PMgt.getInstance().apDevice.os, "BATTERY")) {
                ap_iv_battery.setVisibility(View.VISIBLE);
                int batProgress = P2PMgt.getInstance().getBatcapacity();
                boolean batcharge = P2PMgt.getInstance().isBatcharge();
                if (batProgress <= 5) {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_5_charge : R.drawable.icon_card_battary_5);
                } else if (batProgress <= 20) {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_20_charge : R.drawable.icon_card_battary_20);
                } else if (batProgress <= 40) {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_40_charge : R.drawable.icon_card_battary_40);
                } else if (batProgress <= 60) {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_60_charge : R.drawable.icon_card_battary_60);
                } else if (batProgress <= 80) {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_80_charge : R.drawable.icon_card_battary_80);
                } else {
                    ap_iv_battery.setImageResource(batcharge ? R.drawable.icon_card_battary_100_charge : R.drawable.icon_card_battary_100);
                }
            } else
                ap_iv_battery.setVisibility(View.GONE);
        } else if (status == 2) {
            ap_img_play.setVisibility(View.GONE);
            ap_tv_status.setText(R.string.OFF_LINE);
            ap_tv_status.setTextColor(getResources().getColor(R.color.device_offline_color));
            ap_tv_status.setSelected(false);
        } else if (status == 3) {
            Log.e(TAG, "qwe...drabeto 连接超时");
            ap_img_play.setVisibility(View.GONE);
            ap_tv_status.setText(R.string.Clear_SDCARD_tips5);
            ap_tv_status.setTextColor(getResources().getColor(R.color.device_offline_color));
            ap_tv_status.setSelected(false);
        }
    }


    /**
     * Installs a fresh P2PMgt delegate on every start. Only connect results are used, and they are
     * posted to handler so showAPOnline runs on the handler's thread, not the caller's.
     */
    @Override
    public void onStart() {
        super.onStart();
        DevicePropsManager.getInstance().addObserver(this);
        P2PMgt.getInstance().setDelegate(new P2PMgt.P2PMgtDelegate() {
            @Override
            public void mgtConnectResult(final int session, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAPOnline(session, status);
                    }
                });
            }

            @Override
            public void mgtWifiResult(int session, String ssid, String pwd) {
            }

            @Override
            public void mgtSDDownload(int session, String url) {
            }

            @Override
            public void mgtSDDownloadPro(File file, long speed, long downloadSize) {
            }

            @Override
            public void mgtSDVideosResult(int session, int ret, JSONArray files) {
            }
        });
    }

    /**
     * The P2PMgt delegate stays installed after stop; only prop-change redraws end here.
     */
    @Override
    public void onStop() {
        super.onStop();
        DevicePropsManager.getInstance().removeObserver(this);
    }

    /**
     * Configures pull-to-refresh and the list, then creates the adapter and sends the first list
     * request. The ClassicsHeader texts are static fields, so they apply to every header built
     * after this call.
     */
    private void initRecycle() {
        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader header = new ClassicsHeader(mActivity);
        header.setEnableLastTime(false);
        header.setFinishDuration(0);
        header.setAccentColor(ContextCompat.getColor(mActivity, R.color.text_333333));
        mRefreshLayout.setRefreshHeader(header);
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.PULL_TO_REFRESH);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.LOADING);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.RELEASE_TO_REFRESH);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With the hotspot card shown, a pull searches the LAN instead of asking the
                // server for the list.
                if (lay_ap_device.getVisibility() == View.VISIBLE)
                    P2PMgt.getInstance().searchLan();
                else
                    Request(TCP_GET_LIST, useBigNumber);
                // Stops the spinner after 3000 ms whether or not a reply came; reply branches that
                // call finishRefresh can end it sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 3000);
            }
        });


        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(manager);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(mActivity, R.drawable.divider_shape_1);
        mListView.addItemDecoration(spaceItemDecoration);


        // The adapter gets this fragment as its host; handleMsgpackMsg skips list replies while it
        // is null, so the onRefresh below comes after it is built.
        mCidDataAdapter = new DeviceListAdapter(mActivity, this);
        mListView.setAdapter(mCidDataAdapter);
        mHomeCoverHelper = new HomeCoverHelper(DeviceFragment.this);

        onRefresh();
    }


    /**
     * Runs once from init: marks first entry into home, shows the account-security notice when
     * neither safe login nor another login type is set, requests account settings and checks
     * battery optimization.
     */
    private void initData() {
        if (PreferenceUtil.getIsFirstInHome(activity)) {
            PreferenceUtil.setIsFirstInHome(activity);
        }
        if (!PreferenceUtil.getIsSafeLogin(activity) && !PreferenceUtil.getIsOtherLoginType(activity)) {
            showSafeSubmitData();
        }
        getSettingData();

        checkBatteryIgnore();
    }

    /**
     * Reads the AccountInfo cached by the 1025 and 1027 branches; nothing happens when the cache
     * is empty.
     */
    private void initUser() {
        AccountInfo info = (AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY());
        if (info != null) {
            String account = info.alias;
            String webAddr = Constants.WEB_ADDR;
            int webPort = Constants.WEB_PORT;
            String sessionId = PreferenceUtil.getSessionId(mActivity);
        }
    }

    /**
     * On API 23 and above, opens the system request to exempt this app from battery optimization
     * whenever it is not yet exempt, so it comes back on each init until it is granted.
     */
    private void checkBatteryIgnore() {
        // Android 6.0以上，判断是否不受电量优化影响，来自白名单
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                // 已经不受电量优化影响，来自白名单
            } else {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Account-info request sent through wsRequest; replies are read as AccountInfo in
     * handleMsgpackMsg.
     */
    private void getSettingData() {
        MsgGetAccountinfoReq msgGetAccountinfo = new MsgGetAccountinfoReq();
        ContextUtils.getContext().wsRequest(msgGetAccountinfo.toBytes());
    }

    /**
     * On each resume: re-chooses list or empty view, reads the cached account, clears the
     * face-time count and app badge, and redraws the list again 1000 ms later for rows changed in
     * the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateView();
        initUser();


        MyService.setFaceTimeNum(0);
        MyService.setShortcutBadger(activity, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCidDataAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * The add buttons record the adapter count in devCount before the add flow opens, so the next
     * longer list reply counts as an added device. The notice bar reacts only when
     * showSafeSubmitData set this listener, and the hotspot card opens live play only while P2PMgt
     * reports the camera online.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAdd:
            case R.id.btn_add_device:
                devCount = mCidDataAdapter.getItemCount();
                activity.startActivity(new Intent(activity, LuSelectAddTypeActivity.class).putExtra("dev_type", 0));
                break;
            case R.id.notify_text:
                startActivity(new Intent(activity, MyAccountActivity.class).putExtra("ACCOUNT_VID", vid));
                break;
            case R.id.lay_ap_device:
                if (P2PMgt.getInstance().isApOnlie()) {
                    // PlayerVideoActivity reads the hotspot device from this static field, so it
                    // is set before the activity starts.
                    PlayerVideoActivity.apDevice = P2PMgt.apDevice;
                    startActivity(new Intent(activity, PlayerVideoActivity.class)
                            .putExtra("isAPLive", true));
                }
                break;
        }
    }


    /**
     * Case 1 sends MsgCidlistReq with the stored session id from a new thread, so the native send
     * never runs on the calling thread; the reply comes back as msgId 1029. Case 2 asks to delete
     * the enabled scene for the bound phone.
     */
    public void Request(int msg, boolean more) {
        Log.e(TAG, "qwe....Request() 发起设备列表请求 flag=" + msg);
        switch (msg) {
            case TCP_GET_LIST:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JniPlay.SendBytes(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());

                    }
                }).start();
                break;
            case TCP_DELETE_SCENC:
                int sceneId = DevicePropsManager.getInstance().getEnabledSceneId();
                String bindingPhone = PreferenceUtil.getBindingPhone(activity);
                MsgHeader msgDel = new MsgDeleteSceneReq(bindingPhone, sceneId);
                ContextUtils.getContext().wsRequest(msgDel.toBytes());
                break;
        }
    }

    /**
     * Same request as onRefresh but behind a cancelable loading dialog; reached by
     * HANDLER_HTTP_GET_LIST on mHandler.
     */
    void httpGetCidList() {
        mProgressDialog.showDialog(R.string.LOADING);
        mProgressDialog.setIsCancelable(true);
        Request(TCP_GET_LIST, useBigNumber);
    }

    /**
     * Skipped while the hotspot card is shown, so server updates can't replace it. Otherwise an
     * empty adapter shows layNoDevs and hides the list; a non-empty one shows the list and stops
     * the spinner.
     */
    private void updateView() {
        if (lay_ap_device.getVisibility() == View.VISIBLE) return;
        if (mCidDataAdapter.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            layNoDevs.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.finishRefresh();
            layNoDevs.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes init: removes the session and DP listeners, releases the cover helper, empties the
     * adapter, drops pending mHandler messages so the power-on loops stop, closes the dialog,
     * unregisters the local receivers and destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "qwe....onDestroy()...");
        AppConnector.getInstance().removeSessionListener(this);
        DPManager.get().removeDpCallback(this);
        mHomeCoverHelper.release();
        mCidDataAdapter.clear();
        mHandler.removeCallbacksAndMessages(null);
        mProgressDialog.dismissDialog();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        if (mScreenBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mScreenBroadcastReceiver);
            mScreenBroadcastReceiver = null;
        }

        if (unadBannerAdLoader != null)
            unadBannerAdLoader.destroy();
    }

    /**
     * Acts only on RESULT_OK: a set-cover result shows a success toast, and an exception result
     * with no Intent opens the permission dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "qwe....onActivityResult()...requestCode=" + requestCode);
        getActivity();
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case RESULT_TO_ADD_SCENE:
                    case RESULT_TO_SET_COVER:
                        if (requestCode == RESULT_TO_SET_COVER) {
                            ToastUtil.showSuccessToast(DeviceFragment.this.activity, getString(R.string.PWD_OK_2));
                        }
                        break;
                    case RESULT_TO_ADD_IHOME_EXCEPTION:
                        if (data == null) {
                            showErrorDialog();
                        } else {
                            data.getFlags();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Single entry for a list refresh; the reply is handled in the 1029 branch of
     * handleMsgpackMsg.
     */
    public void onRefresh() {
        Request(TCP_GET_LIST, useBigNumber);
    }


    /**
     * Runs on the looper of the thread that builds the fragment. It handles the list request, the
     * notice-bar timeout and the power-on loops, and returns true for every message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_HTTP_GET_LIST:
                    httpGetCidList();
                    break;
                case HANDLER_CLICK_BACK:
                    isClickExit = false;
                    break;
                case HANDLER_MSG_TOAST_GONE:
                    mInfoView.setVisibility(View.GONE);
                    break;

                // Wake-up resend loop, one send per 1000 ms while in the foreground. The counter
                // passing 10 reports failure (arg1 0). Example: tap at 0 s sends once, resends
                // follow at 1 s through 11 s, and failure is posted at about 11 s. In the
                // background, sending continues for this tick, then the attempt ends: wakingupCID
                // is cleared and the dialog closed.
                case HANDLE_SEND_WAKEUP_CMD:
                    sendWakeupCmd(wakingupCID);
                    DevicePropsManager.getInstance().refreshList();
                    if (!AppBackgroundChecker.getInstance().isBackground()) {
                        sendWakeupSecond++;
                        if (sendWakeupSecond > 10) {
                            mHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                            Message message = new Message();
                            message.what = DeviceFragment.HANDLE_POWER_ON_RESULT;
                            message.arg1 = 0;
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 1000);
                        }
                    } else {
                        wakingupCID = null;
                        dismissDialog();
                    }
                    break;
                // Sleep-status poll: queries DP 540 for wakingupCID every 500 ms. Example:
                // wakeupSecond goes 1, 2 … 20, and at 20 the poll stops, the dialog closes and a
                // failure toast shows, about 10 s after the first tick; in the background it ends
                // at once without the toast.
                case HANDLE_GET_SLEEP_STATUS:
                    DPManager.get().querySingleDP(wakingupCID, 540, GLUtils.now());
                    DevicePropsManager.getInstance().refreshList();
                    if (AppBackgroundChecker.getInstance().isBackground()) {
                        wakingupCID = null;
                        dismissDialog();
                    } else {
                        wakeupSecond++;
                        if (wakeupSecond < 20) {
                            mHandler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);
                        } else {
                            LogUtils.e("wakeup timeout, load device param");
                            mHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                            wakingupCID = null;
                            dismissDialog();
                            ToastUtil.showToast(mActivity, "操作失败");
                        }
                    }
                    break;

                // End of a power-on attempt: arg1 1 comes from a DP 1024 reply in onDpCallback, 0
                // from the resend loop running out. Both clear wakingupCID and the dialog; success
                // also starts the follow-up refresh loop.
                case HANDLE_POWER_ON_RESULT:
                    wakingupCID = null;
                    dismissDialog();
                    if (msg.arg1 == 1) {
                        DevicePropsManager.getInstance().refreshList();
                        power_on_refresh_cnt = 0;
                        mCidDataAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(mActivity, getString(R.string.power_on_succ));
                        mHandler.sendEmptyMessageDelayed(HANDLE_POWER_ON_RESULT_REFRESH, 1000);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.power_on_fail));
                    }
                    break;

                // Each tick below 10 increments, refreshes and schedules the next, so counts 0 to
                // 9 give ten refreshes over about 10 s and the eleventh tick stops.
                case HANDLE_POWER_ON_RESULT_REFRESH:
                    if (power_on_refresh_cnt < 10) {
                        power_on_refresh_cnt++;
                        DevicePropsManager.getInstance().refreshList();
                        mHandler.sendEmptyMessageDelayed(HANDLE_POWER_ON_RESULT_REFRESH, 1000);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Reset to 0 on each successful power-on before the refresh loop starts.
     */
    private int power_on_refresh_cnt = 0;

    /**
     * The redraw is posted to the list view so it runs on the UI thread whatever thread reports
     * the change.
     */
    @Override
    public void onDevicePropChanged() {
        mListView.post(() -> mCidDataAdapter.notifyDataSetChanged());

    }

    /**
     * The first online report after init only clears firstLoadListener, since initRecycle already
     * asked for the list. Later online reports hide the notice bar and request the list,
     * connectServer and onRefresh each sending one request; going offline shows the persistent
     * connecting notice.
     */
    @Override
    public void onSessionStatusChanged(String account, boolean isOnline, int errCode, String errMsg) {
        if (isOnline) {
            if (firstLoadListener) {
                firstLoadListener = false;
            } else {
                connectServer();
                onRefresh();
            }
        } else {
            disconnectServer();
        }
    }

    /**
     * Does nothing while a dialog is already up, so the first message and cancel setting stay
     * until dismissDialog.
     */
    public void showDialog(String msgId, boolean cancelable) {
        if (mProgressDialog == null || mProgressDialog.isShow()) {
            return;
        }
        mProgressDialog.showDialog(msgId);
        mProgressDialog.setIsCancelable(cancelable);
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Confirming shows a non-cancelable progress dialog, marks the camera in wakingupCID, sends
     * the wake-up at once and starts the resend loop one second later with its counter at 0;
     * cancel only closes.
     */
    public void showPowerOnAlert(final String _wakingupCID) {
        final NotifyDialog dialog = new NotifyDialog(activity);
        dialog.setButtonText(R.string.setting_power_on_now, R.string.CANCEL);
        dialog.show(getString(R.string.setting_power_on_now_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialog(getString(R.string.setting_power_on_now_tips2), false);
                wakingupCID = _wakingupCID;
                sendWakeupCmd(_wakingupCID);
                sendWakeupSecond = 0;
                mHandler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 1000);
            }
        }, null);
    }

    /**
     * Sends an empty JSON object, "{}", as DP 1024 to the camera; an exception is printed and the
     * resend loop carries on.
     */
    void sendWakeupCmd(String _wakingupCID) {
        try {
            Log.e(TAG, "qwe...sendWakeupCmd()...DP20224_1024 cid=" + _wakingupCID);
            JSONObject json = new JSONObject();
            set20224DP(_wakingupCID, 1024, json.toString());//唤醒

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches a decoded server packet on msgId. Each branch casts to the type it expects, so
     * another class under that id throws ClassCastException; every branch returns except 1072/1074
     * and 113, which run on to the end.
     */
    public void handleMsgpackMsg(int msgIds, MsgHeader msgPack) {
        if (msgPack.msgId == 1029) {//设备列表
            MsgCidlistRsp msg = (MsgCidlistRsp) msgPack;
            if (mCidDataAdapter == null) {
                Log.e("DeviceFragment", "qwe...handleMsgpackMsg() mCidDataAdapter == null ");
                return;
            }
            // An empty reply, or one whose first group is null, clears the adapter but leaves
            // devList and devCount unchanged.
            if (msg.data == null || msg.data.size() == 0 || msg.data.get(0) == null) {
                mCidDataAdapter.clear();
            } else {
                // Only the first group's devices are shown; later groups are not read.
                List<MsgCidData> list = msg.data.get(0).data;

                devList.clear();
                devList.addAll(list);

                mCidDataAdapter.clear();
                mCidDataAdapter.setList(list);
                mCidDataAdapter.notifyDataSetChanged();

                Log.e(TAG, "qwe...AP..返回设备列表 size=" + list.size() + " devCount=" + devCount);
                // A list longer than a known devCount means a device was added. The OSS session is
                // exited so it is fetched again, and "add_device" goes out as a global broadcast,
                // not a local one. Example: devCount 2 and a list of 3 send the broadcast, then
                // devCount becomes 3. A shrinking list only updates devCount.
                if (devCount >= 0 && list.size() > devCount) {//添加了设备
                    Log.e(TAG, "qwe...AP..handleMsgpackMsg() 返回设备列表,需要发广播");
                    //重新获取OSS
                    Oss.getInstance().exit();
                    //发送添加设备的广播
                    Intent intent = new Intent();
                    intent.setAction("add_device");
                    getContext().sendBroadcast(intent);
                }
                devCount = list.size();

            }
            // After any list reply the view is re-chosen, and 1000 ms later readIccid queries each
            // listed device from a new thread.
            updateView();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        readIccid();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return;
        }

        if (msgPack.msgId == 1066) {//推送
            MsgPush msg = (MsgPush) msgPack;
            handlePush(msg.push_type, msg);
            return;
        }

        if (msgPack.msgId == 20000) {//接收透传信息
            MsgForwardData msg = (MsgForwardData) msgPack;
            // A forward with no cids is ignored. The payload bytes become a string whose ICCID,
            // normalised by IccidUtil, is stored for the sender before its data-flow info is
            // queried with the device's os.
            if (msg == null || msg.cids.length < 1) return;
            PreferenceUtil.setICCID(getActivity(), msg.caller, IccidUtil.getIccid(new String(msg.data)));
            MsgCidData CidData = JFGDevices.getInstance().getDeviceInfoByCid(msg.caller);
            LuICCIDFlowCenter.shareInstance().queryFlowInfoForICCID(activity.getApplicationContext(), IccidUtil.getIccid(new String(msg.data)), msg.caller, CidData.os);
            return;
        }

        if (msgPack.msgId == 1068) {//最新固件地址
            MsgSyncUrl msg = (MsgSyncUrl) msgPack;
            String url = msg.url;
            // The update URL goes to MyApp; no row changes.
            MyApp.setUpdateUrl(activity, url);
            return;
        }

        if (msgPack.msgId == 114) {//新的sd卡数据
            // SD card state and error code go to the first row whose cid matches the caller;
            // without a match the list still redraws.
            MsgSyncSdcard msg = (MsgSyncSdcard) msgPack;

            if (mCidDataAdapter == null) return;
            int size = mCidDataAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                if (mCidDataAdapter.getList().get(i).cid.equals(msg.caller)) {
                    mCidDataAdapter.getList().get(i).sdcard = msg.sdcard;
                    mCidDataAdapter.getList().get(i).err = msg.err;
                    break;
                }
            }
            updateView();
            mCidDataAdapter.notifyDataSetChanged();
            return;
        }

        if (msgPack.msgId == 1064) {
            // The net value goes to the shared device record and the matching row, with net name
            // and version on the row only. DP 540 is queried 1000 ms later on a new thread to
            // refresh sleep, power and ICCID state.
            MsgSyncCidOnline msg = (MsgSyncCidOnline) msgPack;
            String cid = msg.cid;
            int net = msg.net;
            MsgCidData online = JFGDevices.getInstance().getDeviceInfoByCid(cid);
            if (online != null) online.net = net;
            if (mCidDataAdapter == null) return;
            int size = mCidDataAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                if (mCidDataAdapter.getList().get(i).cid.equals(cid)) {
                    mCidDataAdapter.getList().get(i).net = net;
                    mCidDataAdapter.getList().get(i).netName = msg.name;
                    mCidDataAdapter.getList().get(i).version = msg.version;
                    break;
                }
            }
            updateView();
            mCidDataAdapter.notifyDataSetChanged();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        DPManager.get().querySingleDP(cid, 540, GLUtils.now());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return;
        }

        if (msgPack.msgId == 1065) {//设备下线
            MsgSyncCidOffline msg = (MsgSyncCidOffline) msgPack;
            String cid = msg.cid;
            // A camera going offline drops its cached relay mask info, on a worker thread, and
            // its record and row show it offline (net 0).
            HandlerThreadUtils.post(() -> CacheUtil.remove(CacheUtil.getCID_RELAYMASKINFO_KEY(cid)));
            MsgCidData offline = JFGDevices.getInstance().getDeviceInfoByCid(cid);
            if (offline != null) offline.net = 0;
            if (mCidDataAdapter == null) return;
            for (MsgCidData item : mCidDataAdapter.getList()) {
                if (item.cid.equals(cid)) {
                    item.net = 0;
                    break;
                }
            }
            updateView();
            mCidDataAdapter.notifyDataSetChanged();
            return;
        }

        if (msgPack.msgId == 1013) {
            // ret 11, 22 or 33 logs out and shows the server's message; any other ret only stops
            // the spinner.
            mRefreshLayout.finishRefresh();
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 11 || ret == 22 || ret == 33) {
                MyApp.logout(activity);
                MyApp.showForceNotifyDialog(activity, msg.msg);
            } else if (ret == 0) {
                LoginRsp loginRsp = (LoginRsp) msg;
            }
            return;
        }

        if (msgPack.msgId == 1015) {//登入返回
            // Same codes as 1013, but ret 0 also requests the list.
            mRefreshLayout.finishRefresh();
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 11 || ret == 22 || ret == 33) {
                MyApp.logout(activity);
                MyApp.showForceNotifyDialog(activity, msg.msg);
            } else if (ret == 0) {
                LoginRsp loginRsp = (LoginRsp) msg;
                onRefresh();
            }
            return;
        }

        if (msgPack.msgId == 1021) {//修改别名
            // On ret 0 the first row with that cid takes the new alias; nothing redraws when the
            // list is empty or ret is non-zero.
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 0) {
                MsgSetCidAliasRsp setCidAliasRsp = (MsgSetCidAliasRsp) msg;
                String cid = setCidAliasRsp.cid;
                String alias = setCidAliasRsp.alias;
                if (mCidDataAdapter.getItemCount() > 0) {
                    for (MsgCidData item : mCidDataAdapter.getList()) {
                        if (item.cid.equals(cid)) {
                            item.alias = alias;
                            break;
                        }
                    }
                    updateView();
                    mCidDataAdapter.notifyDataSetChanged();
                }
            }
            return;
        }

        if (msgPack.msgId == 1019) {//解绑
            // The stored OSS login result and status are cleared on every unbind reply, success or
            // not; on ret 0 the row is removed and the list redraws only if delete found the cid.
            PreferenceUtil.setOssLoginResult(activity, "");
            PreferenceUtil.setOssStatus(activity, "");
            mProgressDialog.dismissDialog();
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 0) {
                MsgUnbindCidRsp unbindCidRsp = (MsgUnbindCidRsp) msg;
                if (mCidDataAdapter.delete(unbindCidRsp.cid)) {
                    mCidDataAdapter.notifyDataSetChanged();
                    updateView();
                }
            }
            return;
        }

        if (msgPack.msgId == 1017) {
            // Also clears the OSS values; ret 0 requests the list again, and a failure toast shows
            // only when isFirst returns true for this activity.
            PreferenceUtil.setOssLoginResult(activity, "");
            PreferenceUtil.setOssStatus(activity, "");
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 0) {
                Request(TCP_GET_LIST, useBigNumber);
            } else {
                if (ActivityCollectorUtils.isFirst(mActivity)) {
                    ToastUtil.showFailToast(activity, msg.msg);
                }
            }
            return;
        }

        if (1027 == msgPack.msgId) {//获取账户信息
            // sound and vibrate set the voice and vibrate preferences, 1 meaning on and any other
            // value off. A non-empty sms_phone hides the notice bar, such as the security prompt
            // from showSafeSubmitData.
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 0) {
                AccountInfo accountInfo = (AccountInfo) msg;
                vid = accountInfo.vid;
                CacheUtil.saveObject(accountInfo, CacheUtil.getMSG_ACCOUNT_KEY());
                int sound = accountInfo.sound;
                int vibrate = accountInfo.vibrate;
                PreferenceUtil.setKeySetIsOpenVoice(activity, sound == 1);
                PreferenceUtil.setKeySetIsOpenVibrate(activity, vibrate == 1);

                if (!StringUtils.isEmptyOrNull(accountInfo.sms_phone)) {
                    if (mInfoView.getVisibility() == View.VISIBLE) {
                        mInfoView.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }

        if (1025 == msgPack.msgId) {//账号信息
            // Same as 1027, but the cache write and the preference writes run through
            // HandlerThreadUtils; the task skips the writes if activity is null.
            RspMsgHeader msg = (RspMsgHeader) msgPack;
            int ret = msg.ret;
            if (ret == 0) {
                AccountInfo accountInfo = (AccountInfo) msg;
                vid = accountInfo.vid;
                HandlerThreadUtils.post(() -> CacheUtil.saveObject(accountInfo, CacheUtil.getMSG_ACCOUNT_KEY()));

                int sound = accountInfo.sound;
                int vibrate = accountInfo.vibrate;
                HandlerThreadUtils.post(() -> {
                    if (activity == null) return;
                    PreferenceUtil.setKeySetIsOpenVoice(activity, sound == 1);
                    PreferenceUtil.setKeySetIsOpenVibrate(activity, vibrate == 1);
                });

                if (!StringUtils.isEmptyOrNull(accountInfo.sms_phone)) {
                    if (mInfoView.getVisibility() == View.VISIBLE) {
                        mInfoView.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }

        if (1057 == msgPack.msgId || 1059 == msgPack.msgId) {
            // A set location-change flag is cleared and the list refreshed once; in every case DP
            // 540 is queried for the config's cid 1000 ms later on a new thread.
            MsgDeviceConfig mMsgCidSetRsp = (MsgDeviceConfig) msgPack;
            if (PreferenceUtil.getLocationisChange(activity)) {
                PreferenceUtil.setLocationisChange(activity, false);
                onRefresh();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        String cid = mMsgCidSetRsp.cid;
                        DPManager.get().querySingleDP(cid, 540, GLUtils.now());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return;
        }

        if (119 == msgPack.msgId) {//格式化摄像头sd卡
            // SD card state and error code go to the first matching row, as in the 114 branch.
            MsgCidSdcardFormatRsp format = (MsgCidSdcardFormatRsp) msgPack;
            int sdcard = format.sdcard;
            int err = format.err;
            String caller = format.caller;
            if (mCidDataAdapter == null) return;
            int size = mCidDataAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                if (mCidDataAdapter.getList().get(i).cid.equals(caller)) {
                    mCidDataAdapter.getList().get(i).sdcard = sdcard;
                    mCidDataAdapter.getList().get(i).err = err;
                    break;
                }
            }
            updateView();
            mCidDataAdapter.notifyDataSetChanged();
            return;
        }

        // MSG_ID_GET_RELAY_MASK_INFO_RSP
        if (21 == msgPack.msgId) {
            // Cached per caller; the 1065 branch drops this entry when the camera goes offline.
            MsgRelayMaskInfoRsp rsp = (MsgRelayMaskInfoRsp) msgPack;
            CacheUtil.saveObject(rsp, CacheUtil.getCID_RELAYMASKINFO_KEY(rsp.caller));
            return;
        }

        // 切换位置信息后需要刷新列表
        if (msgPack.msgId == 1072 || msgPack.msgId == 1074) {
            // This branch has no return, so 1072 and 1074 also pass the checks below, none of
            // which match these ids.
            if (PreferenceUtil.getLocationisChange(activity)) {
                PreferenceUtil.setLocationisChange(activity, false);
                onRefresh();
            }
        }

        if (1094 == msgPack.msgId) {//通知设备更改状态
            // Nothing is read from the packet; the list is only redrawn.
            MsgClientPushSimpleNotice msg = (MsgClientPushSimpleNotice) msgPack;
            if (mCidDataAdapter == null) return;
            updateView();
            mCidDataAdapter.notifyDataSetChanged();
            return;
        }

        if (120 == msgPack.msgId) {
            return;
        }

        if (1009 == msgPack.msgId) {
            // Trigger 1010 or 1007 shows the password-changed text, any other the session-missing
            // text. isLogout is set afterwards, so later 1009 packets show nothing.
            MsgSyncLogout msg = (MsgSyncLogout) msgPack;
            if (!isLogout) {
                if (msg.trigger_id == 1010 || msg.trigger_id == 1007) {
                    MyApp.showForceNotifyDialog(activity, getString(R.string.PWD_CHANGED));
                } else {
                    MyApp.showForceNotifyDialog(activity, getString(R.string.RET_ESESSION_NOT_EXIST));
                }
            }
            isLogout = true;
            return;
        }

        if (113 == msgPack.msgId) {//摄像头返回sim卡信息
            // Only the row's net value changes; the shared device record is left as it is.
            MsgClientReportSim msg = (MsgClientReportSim) msgPack;
            if (mCidDataAdapter == null) return;
            int size = mCidDataAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                if (mCidDataAdapter.getList().get(i).cid.equals(msg.caller)) {
                    mCidDataAdapter.getList().get(i).net = msg.net;
                    break;
                }
            }
            updateView();
            mCidDataAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Applies a push to rows by cid: 3 a warning, 7 and 13 SD card state, 11 firmware version, 18
     * and 19 magstate, 14 removal. Other types do nothing, and a null adapter ends each row case
     * early.
     */
    public void handlePush(int push_type, MsgPush msg) {
        switch (push_type) {
            case 3:
                onWarnPush(msg);
                break;
            case 7:
            case 13:
                if (mCidDataAdapter == null) return;
                int size = mCidDataAdapter.getItemCount();
                for (int i = 0; i < size; i++) {
                    if (mCidDataAdapter.getList().get(i).cid.equals(msg.cid)) {
                            // Type 7 stores sdcard 0 and type 13 stores 1, together with the
                            // pushed error code.
                            mCidDataAdapter.getList().get(i).sdcard = msg.push_type == 7 ? 0 : 1;
                            mCidDataAdapter.getList().get(i).err = msg.err;
                        break;
                    }
                }
                updateView();
                mCidDataAdapter.notifyDataSetChanged();
                break;
            case 11://版本更新
                if (mCidDataAdapter == null) return;
                int size1 = mCidDataAdapter.getItemCount();
                for (int i = 0; i < size1; i++) {
                    if (mCidDataAdapter.getList().get(i).cid.equals(msg.cid)) {
                        mCidDataAdapter.getList().get(i).version = msg.version;
                        break;
                    }
                }
                updateView();
                mCidDataAdapter.notifyDataSetChanged();
                break;

            case 19:
                if (mCidDataAdapter == null) return;
                // This loop doesn't break, so every row with the cid is set: magstate 0 for type
                // 19, and noAnswerBC 1.
                for (int j = 0; j < mCidDataAdapter.getItemCount(); j++) {
                    if (mCidDataAdapter.getList().get(j).cid.equals(msg.cid)) {
                        mCidDataAdapter.getList().get(j).magstate = msg.push_type == 19 ? 0 : 1;
                        mCidDataAdapter.getList().get(j).noAnswerBC =1;
                    }
                }
                updateView();
                mCidDataAdapter.notifyDataSetChanged();
                break;

            case 18:
                if (mCidDataAdapter == null) return;
                // As type 19, with magstate 1 for type 18.
                for (int j = 0; j < mCidDataAdapter.getItemCount(); j++) {
                    if (mCidDataAdapter.getList().get(j).cid.equals(msg.cid)) {
                        mCidDataAdapter.getList().get(j).magstate = msg.push_type == 18 ? 1 : 0;
                        mCidDataAdapter.getList().get(j).noAnswerBC =1;
                    }
                }
                updateView();
                mCidDataAdapter.notifyDataSetChanged();
                break;
            case 14:
                if (mCidDataAdapter != null) {
                    // The row for the cid is deleted and the view re-chosen, so removing the last
                    // device shows the no-devices layout.
                    mCidDataAdapter.delete(msg.cid);
                    updateView();
                    mCidDataAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * True when any entry in the objects array equals 1; a null array gives false.
     */
    private boolean hasHuman(int[] os) {
        if (os != null) {
            for (int o : os)
                if (o == 1) return true;
        }
        return false;
    }

    /**
     * Looks the camera up in DevicePropsManager, not the adapter, and ignores pushes for unknown
     * cids. Otherwise the list redraws and a notice shows for 2 s.
     */
    void onWarnPush(MsgPush msg) {
        MsgCidData cidData = DevicePropsManager.getInstance().getCidDataByCid(msg.cid);
        if (cidData != null) {
            updateView();
            mCidDataAdapter.notifyDataSetChanged();

            //更新报警信息
            if (hasHuman(msg.objects)) {
                // The name is quoted, falling back to the cid when the alias is empty; the other
                // case puts getFinalAlias into XX_DISCOVERY.
                showPushMsg("\"" + (TextUtils.isEmpty(cidData.alias) ? cidData.cid : cidData.alias) + "\"" + getString(R.string.MESSAGE_HUMAN_DETECTION), true);
            } else {
                showPushMsg(getString(R.string.XX_DISCOVERY, cidData.getFinalAlias()), true);
            }
        }
    }

    /**
     * Ignored while the hotspot card shows. The click listener is cleared so a warning can't open
     * the account screen; a timed notice hides after 2000 ms, an untimed one stays and stops the
     * spinner.
     */
    private void showPushMsg(String msg, Boolean isTimingDisappear) {
        if (lay_ap_device.getVisibility() == View.VISIBLE) return;

        mInfoView.setVisibility(View.VISIBLE);
        mInfoView.setText(msg);
        mInfoView.setOnClickListener(null);
        if (isTimingDisappear) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_TOAST_GONE, 2 * 1000);
        } else {
            mRefreshLayout.finishRefresh();
        }
    }


    /**
     * setCompoundDrawables draws only drawables with bounds, so each icon is sized to its minimum
     * width and height first. Clicks go to onClick, which opens MyAccountActivity.
     */
    private void showSafeSubmitData() {
        mInfoView.setVisibility(View.VISIBLE);
        Drawable drawableRight = getResources().getDrawable(R.drawable.ico_nextstep_arrow);
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        }
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ico_warning_symbol);
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        }
        mInfoView.setCompoundDrawables(drawableLeft, null, drawableRight, null);
        mInfoView.setOnClickListener(this);
    }

    /**
     * Hides the notice bar, which may hold the connecting notice, and requests the list.
     */
    public void connectServer() {
        //服务器连接
        if (mInfoView != null && mInfoView.getVisibility() == View.VISIBLE) {
            mInfoView.setVisibility(View.GONE);
        }
        onRefresh();
    }

    public void disconnectServer() {
        // Persistent notice; it stays until connectServer or an account reply with sms_phone hides
        // it. A loading dialog that is up is closed with a no-network toast, both texts prefixed
        // as (-id) with MyApp.getMsgID().
        showPushMsg("(-" + MyApp.getMsgID() + ")" + getString(R.string.connecting), false);
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(activity, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    }


    /**
     * OK opens this app's system details page in a new task; on API 9 and above the standard
     * APPLICATION_DETAILS_SETTINGS action is used.
     */
    private void showErrorDialog() {
        final NotifyDialog mDialog = new NotifyDialog(activity);
        mDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        mDialog.show(String.format(getString(R.string.permission_auth), getString(R.string.app_name), getString(R.string.camera_auth)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 9) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                }
                startActivity(localIntent);
            }
        }, null);
    }

    private void registerReceiver() {
        /**
         * 接收新提醒广播
         */
        IntentFilter newRecordIntentFilter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside the app
        // arrive; onDestroy unregisters it.
        newRecordIntentFilter.addAction("com.cylan.MyVideos.NewRecord");
        newRecordIntentFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, newRecordIntentFilter);
    }

    /**
     * A field initializer, so the receiver exists before init registers it; every NewRecord
     * broadcast triggers a list request.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Request(TCP_GET_LIST, useBigNumber);
        }
    };

    /**
     * 0 before initRecycle builds the adapter or while it has no list.
     */
    public int getDeviceSize() {
        if (mCidDataAdapter == null || mCidDataAdapter.getList() == null) {
            return 0;
        } else {
            return mCidDataAdapter.getList().size();
        }
    }

    /**
     * Linear search of the adapter rows; returns the first row with the cid, or null. The adapter
     * must already exist.
     */
    public MsgCidData getCidData(String cid) {
        List<MsgCidData> cidDatas = mCidDataAdapter.getList();
        for (int index = 0; index < cidDatas.size(); index++) {
            MsgCidData data = cidDatas.get(index);
            if (data.cid.equals(cid)) {
                return data;
            }
        }
        return null;
    }

    /**
     * 4G充值按钮
     */
    public void chargeBtnAction(MsgCidData data) {
        mCidDataAdapter.get4GCharge(data);
    }


    /**
     * Runs on the worker thread started after a list reply. LITEOS_DEVICE devices get a DP 540
     * query, whose reply can carry the ICCID; others get DP 1013 with FLOW_RECHARGE and DP 1027
     * with BATTERY, so one device may send two requests.
     */
    private void readIccid() {
        List<MsgCidData> cidDatas = mCidDataAdapter.getList();
        for (int index = 0; index < cidDatas.size(); index++) {
            MsgCidData data = cidDatas.get(index);
            if (PropertiesLoader.getInstance().hasProperty(data.os, "LITEOS_DEVICE")) {
                DPManager.get().querySingleDP(data.cid, 540, GLUtils.now());
            } else {
                if (PropertiesLoader.getInstance().hasProperty(data.os, "FLOW_RECHARGE")) {
                    get20224DP(data.cid, 1013);
                }
                if (PropertiesLoader.getInstance().hasProperty(data.os, "BATTERY")) {
                    get20224DP(data.cid, 1027);
                }
            }
        }
    }

    /**
     * Asks the camera for one forwarded DP value; forwarded replies are read in the 20225 case of
     * onDpCallback.
     */
    public static void get20224DP(String cid, int dp) {
        DPManager.get().forwordDPByGet(cid, new int[]{dp});
    }

    public void set20224DP(String cid, int dp, String data) {
        // Stamps the value with the current time and the data's bytes in the platform default
        // charset; the action byte comes from MsgForwardDP.getAction(0, 1, 2).
        DP.DPMsg msg = new DP.DPMsg(dp, System.currentTimeMillis(), data.getBytes());
        byte opt = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(cid, opt, msg);
    }

    /**
     * 20225 carries forwarded values (ICCID 1013, SD status 1022, battery 1027, wake-up 1024);
     * 20201 carries query results, of which only DP 540 is read.
     */
    @Override
    public void onDpCallback(DP.MHeader header) {
        switch (header.mId) {
            case 20225:

                MsgForwardDP msg = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
                if (msg.list == null) return;
                for (DP.DPMsg dpMsg : msg.list) {
                    try {
                        // Text before the first brace is cut off so Gson gets the JSON object
                        // alone. Example: "ab{}" becomes "{}".
                        String data = new String(dpMsg.value, "UTF-8");
                        data = data.substring(data.indexOf("{"));
                        Log.e(TAG, "qwe....data=" + data);
                        if (dpMsg.id == 1013) {//iccid
                            Gson gson = new Gson();
                            IccidDpBean iccidDpBean = gson.fromJson(data, IccidDpBean.class);
                            String Iccid = iccidDpBean.getIccid();
                            String tempIccid = IccidUtil.getIccid(Iccid);
                            // The normalised ICCID is stored per caller and used to query
                            // data-flow info with the device's os.
                            PreferenceUtil.setICCID(getActivity(), msg.caller, tempIccid);

                            MsgCidData CidData = JFGDevices.getInstance().getDeviceInfoByCid(msg.caller);
                            LuICCIDFlowCenter.shareInstance().queryFlowInfoForICCID(activity.getApplicationContext(), tempIccid, msg.caller, CidData.os);
                        } else if (dpMsg.id == 1022) {//sd status
                            Gson gson = new Gson();
                            // SD status 1 also clears the error code; the row, matched by the
                            // header's caller, and the shared device record are both updated.
                            SdStatusEnter enter = gson.fromJson(data, SdStatusEnter.class);
                            int size = mCidDataAdapter.getItemCount();
                            for (int i = 0; i < size; i++) {
                                if (mCidDataAdapter.getList().get(i).cid.equals(header.caller)) {
                                    mCidDataAdapter.getList().get(i).sdcard = enter.getSdstatus();
                                    if (enter.getSdstatus() == 1) {
                                        mCidDataAdapter.getList().get(i).err = 0;
                                    }
                                    break;
                                }
                            }
                            if (mCidDataAdapter != null) {
                                updateView();
                                mCidDataAdapter.notifyDataSetChanged();
                            }
                            MsgCidData mCidData = JFGDevices.getInstance().getDeviceInfoByCid(header.caller);
                            if (mCidData != null) {
                                mCidData.sdcard = enter.getSdstatus();
                                if (enter.getSdstatus() == 1) {
                                    mCidData.err = 0;
                                }
                            }
                        } else if (dpMsg.id == 1027) {//battery
                            MsgCidData CidData = JFGDevices.getInstance().getDeviceInfoByCid(header.caller);
                            // Battery JSON is cached as LuBatteryEnter under the cid plus
                            // "DP20224_1027", so cid "c1" gives the key "c1DP20224_1027"; rows
                            // only redraw.
                            CacheUtil.saveObject(new Gson().fromJson(data, LuBatteryEnter.class), CidData.cid + "DP20224_1027");
                            if (mCidDataAdapter != null) {
                                mCidDataAdapter.notifyDataSetChanged();
                            }
                        } else if (dpMsg.id == 1024 && wakingupCID != null && header.caller.equals(wakingupCID)) {

                            Log.e(TAG, "qwe....DP20224_1024 返回了 data=" + data + " header.caller=" + header.caller);

                            // On a worker thread, DP 1039 gets a LuPowerEnter with workMode 0 and
                            // then HANDLE_POWER_ON_RESULT with arg1 1 is posted, which clears
                            // wakingupCID.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LuPowerEnter enter = new LuPowerEnter();
                                    enter.setWorkMode(0);
                                    set20224DP(wakingupCID, 1039, new Gson().toJson(enter));
                                    Message message = new Message();
                                    message.what = DeviceFragment.HANDLE_POWER_ON_RESULT;
                                    message.arg1 = 1;
                                    mHandler.sendMessage(message);
                                }
                            }).start();

                            // The resend and poll loops are cancelled at once so no failure result
                            // follows this success.
                            mHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                            mHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);

                            powerStateMap.put(header.caller, 0);//主动收到数据时,先设置为开机 value为0
                            // This timestamp opens the 5000 ms window in which DP 540 poweroff
                            // values are ignored, so a reply in the next 5 s can't overwrite the
                            // forced 0.
                            powerStateMapTime.put(header.caller, System.currentTimeMillis());

                            mCidDataAdapter.notifyDataSetChanged();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    }
                }

                break;


            case 20201:
                try {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    DP.MapArray arr = rsp.map.get(540);
                    if (arr != null) {
                        if (arr.size() > 0) {
                            DP.DPValue value = arr.get(0);
                            // The value is trimmed, its first character dropped, then anything
                            // before the first brace. Example: " x{"status":1}" trims to
                            // "x{"status":1}", loses the x and stays {"status":1}.
                            String data = new String(value.value, "UTF-8").trim().substring(1);
                            data = data.substring(data.indexOf("{"));
                            Log.e(TAG, "qwe...onDpCallback() 540 data=" + data + " caller=" + rsp.caller);

                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.has("status")) {
                                    int status = jsonObject.getInt("status");
                                    // status 1 means sleeping; the list redraws only when the flag
                                    // changes, with a missing cid read as awake.
                                    boolean newSleep = status == 1;

                                    boolean oldSleep = sleepStateMap.containsKey(rsp.caller) ? sleepStateMap.get(rsp.caller) : false;
                                    if (oldSleep != newSleep) {
                                        sleepStateMap.put(rsp.caller, newSleep);
                                        mCidDataAdapter.notifyDataSetChanged();
                                    }
                                }


                                Long time = powerStateMapTime.get(rsp.caller);
                                long lastSetTime = time != null ? time : 0;

                                // Trace: forced 0 at 100000 ms, so a reply at 103000 ms is skipped
                                // (105000 is not below 103000) and one at 105001 ms is used. A
                                // missing time counts as 0 and never blocks.
                                if (jsonObject.has("poweroff") && lastSetTime + 5000 < System.currentTimeMillis()) {//实时开关机状态
                                    int power = jsonObject.getInt("poweroff");//关机状态

                                    int oldPower = powerStateMap.containsKey(rsp.caller) ? powerStateMap.get(rsp.caller) : 0;
                                    if (oldPower != power) {
                                        powerStateMap.put(rsp.caller, power);
                                        mCidDataAdapter.notifyDataSetChanged();
                                    }
                                }

                                // A present, non-null iccid is handled like the forwarded 1013
                                // value.
                                if (jsonObject.has("iccid") && !jsonObject.isNull("iccid")) {
                                    String Iccid = jsonObject.getString("iccid");
                                    String tempIccid = IccidUtil.getIccid(Iccid);
                                    PreferenceUtil.setICCID(getActivity(), rsp.caller, tempIccid);
                                    MsgCidData CidData = JFGDevices.getInstance().getDeviceInfoByCid(rsp.caller);
                                    LuICCIDFlowCenter.shareInstance().queryFlowInfoForICCID(activity.getApplicationContext(), tempIccid, rsp.caller, CidData.os);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "qwe...onDpCallback() 540 err=" + e.getMessage() + " caller=" + rsp.caller);
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "qwe...onDpCallback() 540 err=" + e.getMessage());
                }


                break;
        }
    }
}
