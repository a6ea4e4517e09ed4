/*
 * Shows and edits the settings of one camera, either through the server session or, when isAPLive
 * is set, over the direct P2P link held by P2PMgt. init finds the device record, hides rows the
 * device's os code does not support, and fills values first from a cached MsgDeviceConfig and then
 * from replies. Changes go out on three channels: websocket requests answered in handleMsgpackMsg,
 * single-DP get/set through DPManager observables, and forwarded DPs whose JSON answers arrive in
 * onDpCallback; in AP mode P2PMgt calls are used instead. mUIHandler drives the repeating loops
 * for wakeup, sleep status, heartbeat, SD status and battery polling. isBacked, going to the
 * background and onDestroy end these loops.
 */
package com.prinono.netcam.activity.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.contants.ClientConstants;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.bean.MsgPush;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOffline;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOnline;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.MsgCidGetReq;
import com.telberix.agreement.msgpack.request.MsgCidSetReq;
import com.telberix.agreement.msgpack.request.MsgSetCidAliasReq;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspTly;
import com.telberix.agreement.msgpack.response.MsgSetCidAliasRsp;
import com.telberix.agreement.msgpack.response.MsgUnbindCidRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.SingleSelectActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.safe.SafeProtectActivity;
import com.prinono.netcam.activity.device.setting.BatteryActivity;
import com.prinono.netcam.activity.device.setting.DectionAreaActivity;
import com.prinono.netcam.activity.device.setting.DeviceStateActivity;
import com.prinono.netcam.activity.device.setting.EditDeviceAliasActivity;
import com.prinono.netcam.activity.device.setting.GunballSettingActivity;
import com.prinono.netcam.activity.device.setting.Lu433SettingActivity;
import com.prinono.netcam.activity.device.setting.LuLiteosPIRSettingActivity;
import com.prinono.netcam.activity.device.setting.SdCardInfoActivity;
import com.prinono.netcam.activity.device.setting.SelectRecordTypeActivity;
import com.prinono.netcam.activity.device.setting.SettingUtils;
import com.prinono.netcam.activity.device.setting.TimeZoneActivity;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.bean.InfraredBean;
import com.prinono.netcam.dialog.LuBatteryInfoDialog;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dp.bean.LuConringBatteryEnter;
import com.prinono.netcam.dp.bean.LuHeartBeatEnter;
import com.prinono.netcam.dp.bean.LuLEDEnter;
import com.prinono.netcam.dp.bean.LuPowerEnter;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.engine.RequestMessage;
import com.prinono.netcam.entity.TimeZoneBean;
import com.prinono.netcam.oss.OssJumper;
import com.prinono.netcam.util.TimeZoneUtils;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.app.ActivityCollectorUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingActivity extends BaseSessionActivity implements DPManager.DPCallback, AppBackgroundChecker.AppBackgroundListener, View.OnClickListener {
    /**
     * Shows the firmware version; clicking opens DeviceStateActivity, except in AP mode.
     */
    @BindView(R.id.ly_devinfo)
    YscocoItemRelativiLayout lyDevInfo;
    @BindView(R.id.ly_alias)
    YscocoItemRelativiLayout lyAlias;
    @BindView(R.id.ly_wired)
    YscocoItemRelativiLayout lyWired;
    @BindView(R.id.ly_auto_record)
    YscocoItemRelativiLayout lyAutoRecord;
    @BindView(R.id.ly_cloud)
    YscocoItemRelativiLayout lyCloud;
    @BindView(R.id.ly_wifi)
    YscocoItemRelativiLayout lyWifi;
    @BindView(R.id.ly_infrared)
    YscocoItemRelativiLayout lyInfrared;

    @BindView(R.id.ly_direction)
    YscocoItemRelativiLayout lyDirection;
    @BindView(R.id.ly_timezone)
    YscocoItemRelativiLayout lyTimezone;
    @BindView(R.id.ly_mobile)
    YscocoItemRelativiLayout lyMobile;
    @BindView(R.id.ly_sdcard)
    YscocoItemRelativiLayout lySDCard;
    @BindView(R.id.ly_433_setting)
    YscocoItemRelativiLayout ly_433_setting;
    @BindView(R.id.ly_detection)
    YscocoItemRelativiLayout ly_detection;
    @BindView(R.id.ly_gunball_setting)
    YscocoItemRelativiLayout ly_gunball_setting;
    @BindView(R.id.ly_led_setting)
    YscocoItemRelativiLayout ly_led_setting;
    @BindView(R.id.ly_liteos_pir_setting)
    YscocoItemRelativiLayout ly_liteos_pir_setting;
    @BindView(R.id.ly_power_setting)
    YscocoItemRelativiLayout ly_power_setting;
    @BindView(R.id.reboot_device)
    Button reboot_device;
    @BindView(R.id.delete_device)
    Button delete_device;
    @BindView(R.id.shaking_speed)
    YscocoItemRelativiLayout shakingSpeed;
    @BindView(R.id.tv_sdcard_tip)
    TextView sdcardTip;
    /**
     * Read only by devWifi, which refuses to go on while Wi-Fi is off.
     */
    private WifiManager wm;

    /**
     * Tells which features an os code supports; initView sets row visibility from it, and
     * wakeupDevice uses it to pick the LITEOS path.
     */
    private PropertiesLoader loader;
    /**
     * Device record all handlers read and update in place: 1064/1065 change net, 1066 and 1022
     * change sdcard and err, 1057 changes vid. In AP mode it is replaced by the P2PMgt device, so
     * dev.cid can differ from cid.
     */
    private MsgCidData dev;
    /**
     * Cache key for this device's MsgDeviceConfig, set once in showData and reused when the 1059
     * and 1057 replies are saved.
     */
    private String key;
    /**
     * Last known config. direction, timezonestr and location are edited here before submitSet
     * copies the one selected by its flag into the request.
     */
    MsgDeviceConfig settings;
    Context ctx;
    /**
     * Id passed in the intent. It is used for the online checks and to filter 20225 forwards,
     * while requests use dev.cid.
     */
    String cid;

    /**
     * Current shaking-speed gear index, -1 until DP 549 answers or a set succeeds; passed to the
     * chooser as the selected index.
     */
    private int speed = -1;

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    /**
     * The order of steps matters. The device must be resolved before SettingUtils.init. showData
     * must run before initView and setValues, because it sets sdLoading and loads settings, which
     * both read. The DP callback is added before wakeupDevice, so the first 540 and forward
     * replies are not missed.
     */
    @Override
    protected void init() {
        Log.e(TAG, "qwe DeviceSettingActivity init()");
        // True when the camera is reached over the local P2P link instead of through the server.
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        // When set, initView collapses the battery and lay1/lay2 groups as it does for an offline
        // device.
        isHide = getIntent().getBooleanExtra("hide", false);
        tb_title.setTitle(R.string.SETTINGS_1);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                backBtnAction();
            }
        });
        cid = getIntent().getStringExtra("CIDINFO");
        // Looks up the device by cid; AP mode then always replaces the result with the P2PMgt
        // device.
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (isAPLive) {
            dev = P2PMgt.getInstance().apDevice;
        } else if (dev == null) {
            dev = new MsgCidData();
            // isBacked is set before finish so no handler loop is started or rescheduled for a
            // screen that is closing.
            isBacked = true;
            finish();
            return;
        }
        SettingUtils.init(this, dev);
        ctx = this;
        // Per-device perspective mode kept in preferences; a 1117 reply updates it only when the
        // value differs.
        currentMode = PreferenceUtil.getPerspectiveMode(this, dev.cid);
        loader = PropertiesLoader.getInstance();
        showData();
        initView();
        wm = NetUtils.getWifiManager(this);
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }
        // Registers the device with the session base class, passing whether it is a shared device;
        // onStop unregisters it.
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));
        setValues();
        // Routes DP replies 20201 and 20225 to onDpCallback until onDestroy removes the callback.
        DPManager.get().addDpCallback(this);

        wakeupDevice();
        // onAppBackgroundStateChanged restarts the wakeup on return and stops the wakeup and
        // heartbeat loops on leaving.
        AppBackgroundChecker.getInstance().addAppBackgroundListener(this);

        if (isAPLive) {
            // Each delegate callback posts its work with runOnUiThread before touching views.
            // mgtSettingSD clears sdLoading, so initSDState shows the AP SD state instead of the
            // loading text.
            P2PMgt.getInstance().setSetingDelegate(new P2PMgt.P2PSettingDelegate() {
                @Override
                public void mgtSettingInfo() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showApInfo();
                        }
                    });
                }

                @Override
                public void mgtSettingSD() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdLoading = false;
                            initSDState();
                        }
                    });
                }

                @Override
                public void mgtSettingSDFormat() {

                }
            });
            // Both requests are answered through the delegate above: the settings through
            // mgtSettingInfo and the SD state through mgtSettingSD.
            P2PMgt.getInstance().getSettingInfo();
            P2PMgt.getInstance().getSDCardStatus();
        }

    }

    /**
     * Fills the rows from P2PMgt.apSetting rather than from the server config. It also writes the
     * time zone and mirror value into settings, so later change checks compare against what the
     * device reported. recordmode is used directly as an index into recordTypeList, so it must be
     * a valid index.
     */
    private void showApInfo() {
        recordType = P2PMgt.getInstance().apSetting.recordmode;
        lyAlias.setRightText(dev.getFinalAlias());
        lyDevInfo.setRightText(dev.version);
        lyWired.setRightText(dev.net == 10 ? R.string.WIRED_MODE_CONNECTED : R.string.DOOR_NOT_CONNECT);
        ledEnter = new LuLEDEnter();
        ledEnter.setLedMode(P2PMgt.getInstance().apSetting.ledmode);
        // The LED switch is selected only for mode 1; any other value shows it off.
        iv_led.setSelected(ledEnter.getLedMode() == 1);

        lyAutoRecord.setRightText(SettingUtils.recordTypeList[P2PMgt.getInstance().apSetting.recordmode]);

        settings.timezonestr = P2PMgt.getInstance().apSetting.zone_id;
        lyTimezone.setRightText(TimeZoneUtils.getLocalTimeZoneName(this, settings.timezonestr));


        settings.direction = P2PMgt.getInstance().apSetting.mirrflip;

        int infraredType = P2PMgt.getInstance().apSetting.irmode;
        // Stores the device's infrared mode so the chooser opens on it and an unchanged pick is
        // ignored in onActivityResult.
        infraferType = infraredType;
        InfraredBean infraredBean = SettingUtils.getInfraredBeanByType(infraredType);
        lyInfrared.setRightText(infraredBean.getName());

        // Only mirror values 0 and 1 have labels in SettingUtils.directions; any other value
        // leaves the row blank.
        if (settings.direction == 0 || settings.direction == 1) {
            lyDirection.setRightText(SettingUtils.directions[P2PMgt.getInstance().apSetting.mirrflip]);

        } else {
            lyDirection.setRightText("");
        }
    }

    private boolean isAPLive;
    private boolean isHide;

    /**
     * True between onStart and onStop.
     */
    boolean isAppeared = false;

    @Override
    protected void onStart() {
        super.onStart();
        isAppeared = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Status is fetched on each resume, but only while the cloud row is visible. A failed
        // fetch makes the row unclickable; a success stores the status in the row tag through
        // setOssValue.
        if (lyCloud.getVisibility() == View.VISIBLE) {
            Oss.getInstance().getOssStatus(dev.cid, new Oss.ResultCallback2<CloudStatus>() {
                @Override
                public void onResult(boolean isOK, CloudStatus obj, String tip) {
                    if (isOK) {
                        lyCloud.setClickable(true);
                        setOssValue(obj);
                    } else {
                        lyCloud.setClickable(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppeared = false;
        // dev is null only if init never resolved a device, and then nothing was registered.
        if (dev == null) return;
        // Pairs with registerDev in init.
        unregistDev(dev.cid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "qwe DeviceSettingActivity onDestroy()");
        // Removing the callbacks and listener stops replies from reaching a destroyed activity.
        DPManager.get().removeDpCallback(this);
        AppBackgroundChecker.getInstance().removeAppBackgroundListener(this);
        if (isAPLive) {
            P2PMgt.getInstance().setSetingDelegate(null);
        }
        // Clears every pending message, including the battery loop, which nothing else stops.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        backBtnAction();
    }

    /**
     * isBacked is set first, so handler cases already running do not reschedule. The SD poll is
     * not removed here; it stops at its next tick through its isBacked check.
     */
    void backBtnAction() {
        isBacked = true;
        mUIHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
        mUIHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
        mUIHandler.removeMessages(HANDLE_SET_LITEOS_HEART);
        finish();
    }

    /**
     * For LITEOS devices, sends one wakeup now, polls the sleep state every 500 ms and sends a
     * second wakeup after 1000 ms. Other devices load their parameters at once. The counters are
     * reset so that a call after returning from the background restarts the 20 s timeout.
     */
    void wakeupDevice() {
        //如果是liteos设备，则先唤醒设备
        if (loader.hasProperty(dev.os, "LITEOS_DEVICE")) {
            // loadDeviceParam runs later, either when a 540 reply reports status 0 or when the
            // sleep poll times out.
            LogUtils.i("is liteos device, wakeup device");
            sendWakeupCmd();
            wakeupSecond = 0;
            mUIHandler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);
            sendWakeupSecond = 0;
            mUIHandler.sendEmptyMessageDelayed(HANDLE_SEND_WAKEUP_CMD, 1000);
        } else {
            //不是休眠设备，则不做休眠状态的查询
            loadDeviceParam();
        }
    }

    /**
     * Sends forwarded DP 1025 whose payload is the JSON text {"wakeup":1}.
     */
    void sendWakeupCmd() {
        JSONObject json = new JSONObject();
        try {
            json.put("wakeup", 1);
            set20224DP(1025, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the repeating SD status poll and, for the conring OEM build only, the battery poll.
     * It then reads LED state (1036) and power state (1038) once; all answers return as 20225
     * forwards.
     */
    void loadDeviceParam() {
        mUIHandler.sendEmptyMessage(HANDLE_GET_SD_STATUS);

        if (Utils.g_current_oem == Utils.g_oem_conring) {
            mUIHandler.sendEmptyMessage(HANDLE_GET_BATTERY_INFO);
        }
        get20224DP(1036);
        get20224DP(1038);
    }

    /**
     * Asks the device for one forwarded DP; the answer comes back in onDpCallback case 20225,
     * matched on it.id.
     */
    public void get20224DP(int id) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{id});
    }

    /**
     * The payload is the string's bytes stamped with the current time in milliseconds; the action
     * flag comes from MsgForwardDP.getAction with the fixed arguments shown.
     */
    public void set20224DP(int id, String msg) {
        DP.DPMsg dpMsg = new DP.DPMsg(id, System.currentTimeMillis(), msg.getBytes());
        byte flag = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, flag, dpMsg);
    }

    @OnClick(R.id.ly_alias)
    public void modifyAlias() {
        LogUtils.i("modifyAlias");
        EditDeviceAliasActivity.startEdit(this, getString(R.string.EQUIPMENT_NAME), dev.getFinalAlias(), getString(R.string.DEViCE_NAME), 15);
    }

    @OnClick(R.id.ly_devinfo)
    public void devInfo() {
        Log.i(TAG, "qwe....devInfo()");

        // Does nothing in AP mode.
        if (!isAPLive) {
            startActivity(new Intent(ctx, DeviceStateActivity.class).putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive));
        }
    }

    @OnClick(R.id.ly_wifi)
    public void devWifi() {
        // In AP mode the server online check is skipped, since the device is reached directly.
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        LogUtils.i("devWifi");
        if (!wm.isWifiEnabled()) {
            ToastUtil.showFailToast(this, getString(R.string.WIFI_OFF));
            return;
        }
        MtaManager.trackCustomEvent(this, "Wifi_set_clicked", "osType", dev.os + "");
        // Shown only after both checks pass; request code 7 in onActivityResult also shows this
        // dialog, whatever its result.
        mProgressDialog.showDialog(R.string.LOADING);
    }

    @OnClick(R.id.ly_auto_record)
    public void modifyRecordType() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        startActivityForResult(new Intent(ctx, SelectRecordTypeActivity.class).putExtra("warn_enable", settings.warn_enable).putExtra("auto_record", recordType).putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive), 4);

    }


    @OnClick(R.id.ly_gunball_setting)
    void gunballSetting() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }

        startActivity(new Intent(ctx, GunballSettingActivity.class).putExtra("isAPLive", isAPLive).putExtra("CIDINFO", dev.cid));
    }

    @OnClick(R.id.ly_liteos_pir_setting)
    void liteosPIRSetting() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        startActivity(new Intent(ctx, LuLiteosPIRSettingActivity.class).putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive));
    }

    @OnClick(R.id.ly_detection)
    void detectAreaSetting() {
        Intent intent = new Intent(this, DectionAreaActivity.class);
        intent.putExtra("cid", cid);
        startActivity(intent);
    }

    @OnClick(R.id.ly_433_setting)
    void rf433Setting() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        startActivity(new Intent(ctx, Lu433SettingActivity.class).putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive));
    }

    @BindView(R.id.iv_led)
    ImageView iv_led;

    /**
     * Flips the switch at once and sends the whole ledEnter as JSON in forwarded DP 1037. ledEnter
     * starts as a default object and is replaced by each 1036 reply. In AP mode the same mode also
     * goes through P2PMgt.
     */
    @OnClick(R.id.iv_led)
    public void ledSetting() {
        iv_led.setSelected(!iv_led.isSelected());
        ledEnter.setLedMode(iv_led.isSelected() ? 1 : 0);
        set20224DP(1037, new Gson().toJson(ledEnter));

        if (isAPLive) {
            P2PMgt.getInstance().ledMode(iv_led.isSelected() ? 1 : 0);
        }
    }

    //开关机


    @BindView(R.id.iv_power)
    ImageView iv_power;

    /**
     * Flips the switch at once and sends powerEnter as JSON in forwarded DP 1039. The new work
     * mode is stored in DeviceFragment.powerStateMap under this cid, where the device list can
     * read it.
     */
    @OnClick(R.id.iv_power)
    public void powerSetting() {
        Log.e(TAG, "qwe...powerSetting() 远程关机 cid=" + dev.cid);
        iv_power.setSelected(!iv_power.isSelected());
        powerEnter.setWorkMode(iv_power.isSelected() ? 1 : 0);
        set20224DP(1039, new Gson().toJson(powerEnter));
        DeviceFragment.powerStateMap.put(dev.cid, powerEnter.getWorkMode());

    }

    @BindView(R.id.ly_safe)
    YscocoItemRelativiLayout ly_safe;

    /**
     * Passes the whole device record under "CIDINFO" rather than its id, and a fixed false for
     * cloudState.
     */
    @OnClick(R.id.ly_safe)
    public void safeBtnAction() {
        //安防
        startActivity(new Intent(ctx, SafeProtectActivity.class).putExtra("CIDINFO", dev).putExtra("cloudState", false));
    }

    /**
     * The row tag holds the last service_status from setOssValue and stays null until one has
     * arrived, so clicks before that are ignored. Tag 0 activates the service and sets tag 2, so
     * the next click goes to the service page. Any other tag opens that page after the network
     * check.
     */
    @OnClick(R.id.ly_cloud)
    public void openCloudService() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid)) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        if (lyCloud.getTag() == null) return;

        if ((int) lyCloud.getTag() == 0) {
            //激活
            Oss.get().activityOssStatus(dev.cid, (isOK, obj, tip) -> {
                if (isOK) {
                    lyCloud.setRightText(R.string.Cloud_Already_opened);
                    lyCloud.setTag(2);
                } else {
                    ToastUtil.showFailToast(this, getString(R.string.cloud_storage_activated_failed));
                }
            });
            return;
        }
        LogUtils.i("openCloudService");
        Oss.getInstance().setClick(dev.cid, "set");
        if (!Oss.getInstance().hasNetWord()) return;
        MtaManager.trackCustomEvent(DeviceSettingActivity.this, "Function_Settings", "Function_Settings_CloudStorage_Service");
        new OssJumper.OssJumperBuilder(this)
                .setPageType(4)
                .setCid(dev.cid)
                .setTitle(dev.getFinalAlias())
                .build()
                .jump();
    }

    /**
     * When a card is present but reports an error, a dialog offers an action that disables the
     * row, clears its text and requests forwarded DP 1033. A card without an error opens
     * SdCardInfoActivity; no card does nothing.
     */
    @OnClick(R.id.ly_sdcard)
    public void openSdcardInfo() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        if (!DeviceParamUtil.isDevOnLine(dev.net) && !isAPLive) return;
        LogUtils.i("openSdcardInfo");
        // Example: sdcard 1 with err 5 opens the dialog; sdcard 1 with err 0 opens the info page;
        // sdcard 0 falls through both branches.
        if (dev.sdcard != 0 && dev.err != 0) {
            final NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.SD_INIT, R.string.CANCEL);
            dialog.show(R.string.SD_INFO_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!DeviceParamUtil.isDevOnLine(dev.net)) {
                        ToastUtil.showFailToast(ctx, getString(R.string.RET_EUNONLINE_CID));
                        return;
                    }
                    if (!MyApp.getIsLogin()) {
                        ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                        return;
                    }
                    lySDCard.setEnabled(false);
                    lySDCard.setRightText("");
                    get20224DP(1033);
                }
            }, null);
        } else if (dev.sdcard != 0) {
            startActivity(new Intent(this, SdCardInfoActivity.class).putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive));
        }
    }

    @OnClick(R.id.ly_direction)
    public void modifyDirection() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        LogUtils.i("ly_direction");
        startActivityForResult(new Intent(ctx, SingleSelectActivity.class).putExtra(ClientConstants.SELECT_INDEX, settings.direction).putExtra("type", "direction").putExtra("isAPLive", isAPLive).putExtra("os", dev.os), 2);
    }

    @OnClick(R.id.shaking_speed)
    public void modifyShakingSpeed() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid)){
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        LogUtils.i("shaking_speed");
        startActivityForResult(new Intent(ctx, SingleSelectActivity.class).putExtra(ClientConstants.SELECT_INDEX, speed).putExtra("type", "shaking_speed"), 9);
    }

    @OnClick(R.id.ly_timezone)
    public void modifyTimezone() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        LogUtils.i("modifyTimezone");
        MtaManager.trackCustomEvent(this, MTATAG, getString(R.string.SETTING_TIMEZONE));
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.CARRY_ON, R.string.CANCEL);
        dialog.show(R.string.TIMEZONE_INFO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MtaManager.trackCustomEvent(ctx, "Timezone_clicked", "osType", dev.os + "");
                Intent intent = new Intent(ctx, TimeZoneActivity.class).putExtra("TIMEZONE_SET_POS", DEFAULT_TIMEZONE)
                        .putExtra("CIDINFO", dev.cid).putExtra("isAPLive", isAPLive);
                startActivityForResult(intent, 3);
            }
        }, null);
    }

    @OnClick(R.id.ly_infrared)
    public void changeInfraredType() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid) && !isAPLive) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        PreferenceUtil.setFirstInfrared(ctx, false);


        String type = "ly_infrared";
        // Devices without white-light support get the list variant without it; the result returns
        // under request code 8.
        if (!DeviceParamUtil.supportWhiteLight(dev.os, dev.share_account)) {
            type = "ly_infrared_no_white";
        }

        Log.e(TAG, "qwe...进入红外设置 infraferType=" + infraferType);
        startActivityForResult(new Intent(ctx, SingleSelectActivity.class).putExtra(
                ClientConstants.SELECT_INDEX, infraferType).putExtra("type", type).putExtra("isAPLive", isAPLive).putExtra("os", dev.os), 8);
    }

    @OnClick(R.id.reboot_device)
    void reboot() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid)) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        LogUtils.i("reboot");
        final NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(String.format(getString(R.string.reboot_device_config_text), dev.getFinalAlias()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //重启
                setDpData(559, null, null, null);
            }
        }, null);
    }

    @OnClick(R.id.delete_device)
    public void delDevice() {
        LogUtils.i("delDevice");
        final NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.DELETE, R.string.CANCEL);
        dialog.show(String.format(getString(R.string.SURE_DELETE_1), dev.getFinalAlias()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!JFGDevices.getInstance().deviceOnlineTips(cid)) {
                    //离线设备直接解绑
                    ContextUtils.getContext().wsRequest(RequestMessage.getMsgUnbindCidReq(dev.cid).toBytes());
                } else if (TextUtils.isEmpty(dev.share_account)) {
                    //自己的设备先通知设备解绑
                    setDpData(577, null, 0, null);
                } else {
                    ContextUtils.getContext().wsRequest(RequestMessage.getMsgUnbindCidReq(dev.cid).toBytes());
                }
            }
        }, null);
    }

    /**
     * Stores service_status in the row tag for openCloudService and picks the label: 0 offers
     * activation, 1 not purchased, 3 expired, and any other value, for example 2, already opened.
     */
    public void setOssValue(CloudStatus status) {
        lyCloud.setTag(status.service_status);
        if (status.service_status == 0) {
            lyCloud.setRightText(R.string.cloud_storage_activated_setting);
        } else if (status.service_status == 1) {
            lyCloud.setRightText(R.string.Cloud_Not_purchased);
        } else if (status.service_status == 3) {
            lyCloud.setRightText(R.string.Expired);
        } else {
            lyCloud.setRightText(R.string.Cloud_Already_opened);
        }
    }

    /**
     * Visibility is first set from the os properties. Later steps then override earlier ones: os
     * 18, SD presence, OEM, sharing, AP mode and the offline/hide state. So a row shown by its
     * property can still end up hidden.
     */
    private void initView() {

        int os = dev.os;
        Log.e(TAG, "qwe...========os=" + os);


        lyWired.setVisibility(loader.hasProperty(os, "WIREDMODE") ? VISIBLE : GONE);
        lyAutoRecord.setVisibility(loader.hasProperty(os, "AUTORECORD") ? VISIBLE : GONE);
        // The cloud row needs cloud support for the os and a firmware version at or above the
        // minimum for that os.
        if (DeviceParamUtil.hasCloudStorage(os) && DeviceParamUtil.overMinCloudStorageVersion(dev.os, dev.version)) {
            lyCloud.setVisibility(VISIBLE);
        } else {
            lyCloud.setVisibility(GONE);
        }
        lyDirection.setVisibility(loader.hasProperty(os, "HANGUP") ? VISIBLE : GONE);

        lyTimezone.setVisibility(loader.hasProperty(os, "TZ") ? VISIBLE : GONE);

        // Remembered so setValues queries the speed DP only for devices that have this row.
        hasRemoteControl = loader.hasProperty(os, "SHARE_HEAD_SPEED");
        shakingSpeed.setVisibility(hasRemoteControl ? VISIBLE : GONE);

        ly_gunball_setting.setVisibility(loader.hasProperty(os, "GUNBALL") ? VISIBLE : GONE);
        ly_liteos_pir_setting.setVisibility(loader.hasProperty(os, "SUPPORT_PIR") ? VISIBLE : GONE);
        ly_433_setting.setVisibility(loader.hasProperty(os, "SUPPORT_RF433") ? VISIBLE : GONE);

        ly_led_setting.setVisibility(PropertiesLoader.getInstance().showLed(dev.os) ? VISIBLE : GONE);
        lySDCard.setVisibility(DeviceParamUtil.hasSDCard(os) ? VISIBLE : GONE);
        //os 18 不显示SD卡和录制模式
        if (dev.os == 18) {
            // Applied after the property checks above, so os 18 loses both rows even when its
            // properties allow them.
            lySDCard.setVisibility(GONE);
            lyAutoRecord.setVisibility(GONE);
        }


        if (os == 29) {
            ly_detection.setVisibility(VISIBLE);
        }


        if (lySDCard.getVisibility() == VISIBLE) {
            // The tip follows the SD row, and initSDState runs only here, while sdLoading from
            // showData still makes the row read loading.
            sdcardTip.setVisibility(VISIBLE);
            initSDState();
        }

        if (Utils.g_current_oem == Utils.g_oem_conring) {
            ly_battery.setVisibility(VISIBLE);
        }

        if (DeviceParamUtil.hasProtection(dev.os, dev.share_account)) {
            ly_safe.setVisibility(VISIBLE);
        } else {
            ly_safe.setVisibility(GONE);
        }


        //是否分享设备，分享设备不显示云存储
        if (!TextUtils.isEmpty(dev.share_account)) {
            // Shared devices never show the cloud row, whatever was decided above.
            lyCloud.setVisibility(GONE);
        }

        if (PropertiesLoader.getInstance().hasProperty(dev.os, "BATTERY") && PropertiesLoader.getInstance().showBatterInfo(dev.os)) {
            // Only the battery-info row uses this activity as its click listener, and only when
            // this check passes; onClick relies on that.
            ly_battery_info.setOnClickListener(this);
            findViewById(R.id.layBattery).setVisibility(VISIBLE);
        }

        // Both rows are filled asynchronously by querySingleDp after the layout is set.
        initInfrared();

        initRecordType();

        //p2p
        if (isAPLive) {
            // AP mode hides every row that needs the server, so these rows are hidden even if a
            // property enabled them.
            lyCloud.setVisibility(GONE);
            reboot_device.setVisibility(GONE);
            delete_device.setVisibility(GONE);
            lyTimezone.setVisibility(GONE);
            ly_433_setting.setVisibility(GONE);
            ly_liteos_pir_setting.setVisibility(GONE);
            lyAutoRecord.setVisibility(GONE);
        } else if (dev.net == 0 || isHide) {
            // 如果不在线
            findViewById(R.id.layBattery).setVisibility(GONE);
            // dev.net 0 is the offline value 1065 writes; offline or hidden devices lose these
            // whole groups, not single rows.
            findViewById(R.id.lay1).setVisibility(GONE);
            findViewById(R.id.lay2).setVisibility(GONE);
        }
    }

    //=============电池 信息
    @BindView(R.id.ly_battery_info)
    YscocoItemRelativiLayout ly_battery_info;
    /**
     * Shown only for the conring OEM build; clicking opens a live battery dialog.
     */
    @BindView(R.id.ly_battery)
    YscocoItemRelativiLayout ly_battery;

    @OnClick(R.id.ly_battery)
    public void showBatteryInfo() {
        if (!JFGDevices.getInstance().deviceOnlineTips(cid)) {
            ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
            return;
        }
        batteryInfoDialog = new LuBatteryInfoDialog(this, batteryEnter);
        batteryInfoDialog.show();
        batteryInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                batteryInfoDialog = null;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_battery_info) {
            Intent intent = new Intent(this, BatteryActivity.class);
            intent.putExtra("cid", dev.cid);
            intent.putExtra("os", dev.os);
            startActivity(intent);
        }
    }

    private void initRecordType() {
        // Reads DP 303 and shows its label from recordTypeList; the reply also updates recordType.
        querySingleDp(lyAutoRecord, 303, SettingUtils.recordTypeList);
    }

    /**
     * Shows mode 0's name before the DP 575 reply arrives; the reply replaces it only for accepted
     * modes.
     */
    private void initInfrared() {
        //红外灯
        if (loader.hasProperty(dev.os, "INFRARED_SWITCH")) {
            lyInfrared.setVisibility(VISIBLE);
            InfraredBean infraredBean = SettingUtils.getInfraredBeanByType(0);
            lyInfrared.setRightText(infraredBean.getName());
            try {
                //查询红外参数
                querySingleDp(lyInfrared, 575, SettingUtils.nightInfrared);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lyInfrared.setVisibility(GONE);
        }

    }

    /**
     * Used by init with cached settings and by onSuc with fresh ones. The rows are filled from
     * settings and dev, and the shaking speed is queried only where the row exists.
     */
    private void setValues() {
        LogUtils.i(settings.toString());
        lyAlias.setRightText(dev.getFinalAlias());
        lyDevInfo.setRightText(dev.version);
        lyWired.setRightText(dev.net == 10 ? R.string.WIRED_MODE_CONNECTED : R.string.DOOR_NOT_CONNECT);
        lyTimezone.setRightText(TimeZoneUtils.getLocalTimeZoneName(this, settings.timezonestr));

        // Same rule as showApInfo: only mirror values 0 and 1 have a label.
        if (settings.direction == 0 || settings.direction == 1) {
            lyDirection.setRightText(SettingUtils.directions[settings.direction]);

        } else {
            lyDirection.setRightText("");
        }

        lyTimezone.setRightText(TimeZoneUtils.getLocalTimeZoneName(this, settings.timezonestr));

        if (hasRemoteControl) {
            querySingleDp(shakingSpeed, 549, SettingUtils.speeding);
        }


    }

    /**
     * Reads one DP and updates the given row, plus the matching field for 303, 575 and 549. The
     * subscription goes through addDisposable. An empty reply changes the row only for DP 554,
     * which shows arr[0].
     */
    private void querySingleDp(YscocoItemRelativiLayout view, int DPId, String[] arr) {
        addDisposable(DPManager.get().getTargetObservable(DPManager.get()
                .querySingleDP(dev.cid, DPId, now()))
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader mHeader) throws Exception {
                        DP.QueryDPRsp rsp = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);

                        if (rsp.map.isEmpty() || rsp.map.get(DPId).isEmpty()) {
                            if (DPId == 554) {
                                view.setRightText(arr[0]);
                            }
                            return;
                        }
                        switch (DPId) {
                            case 523:
                                boolean aBoolean = MsgPackUtils.unpackBoolean(rsp.map.get(523).get(0).value);
                                break;
                            case 532:
                                // The value is a two-element array of hours. Example: [22, 6]
                                // shows "22/6"; a null value clears the text.
                                if (MsgPackUtils.unpackValue(rsp.map.get(DPId).get(0).value) == null) view.setRightText("");
                                else {
                                    int startHour = MsgPackUtils.unpackValue(rsp.map.get(DPId).get(0).value).asArrayValue().get(0).asIntegerValue().getInt();
                                    int endHour = MsgPackUtils.unpackValue(rsp.map.get(DPId).get(0).value).asArrayValue().get(1).asIntegerValue().getInt();

                                    view.setRightText(startHour + "/" + endHour);
                                }

                                break;
                            case 303: {//录制模式
                                int recordType = MsgPackUtils.unpackInt(rsp.map.get(DPId).get(0).value);
                                // -1 counts as mode 0.
                                if (recordType == -1) {
                                    recordType = 0;
                                    view.setRightText(arr[0]);
                                } else {
                                    view.setRightText(arr[recordType]);
                                }
                                DeviceSettingActivity.this.recordType = recordType;
                            }
                            break;
                            case 575: {
                                int index = MsgPackUtils.unpackInt(rsp.map.get(575).get(0).value);
                                // Only modes 0 to 3 that this model lists are accepted. Other values
                                // leave the row and infraferType unchanged.
                                InfraredBean infraredBean = SettingUtils.getInfraredBeanByType(index);
                                if (index >= 0 && index <= 3 && infraredBean != null) {
                                    infraferType = index;
                                    view.setRightText(infraredBean.getName());
                                }

                            }
                            break;
                            case 549:
                                // -1 shows the first label but is stored as -1 in speed. Example:
                                // gear 2 shows speeding[2] and sets speed to 2.
                                int gearIndex = MsgPackUtils.unpackInt(rsp.map.get(DPId).get(0).value);
                                if (gearIndex == -1) {
                                    view.setRightText(arr[0]);
                                } else {
                                    view.setRightText(arr[gearIndex]);
                                }

                                speed = gearIndex;
                                break;
                        }
                    }
                }));
    }

    /**
     * Packs reqData with MessagePack unless it is null, sets the DP, and acts only when the reply
     * arrives. With a row given, the row text and a success toast are shown; then the sent value
     * is cached by pid. Example: pid 575, reqData 2 and the label for index 2 set lyInfrared to
     * that label and infraferType to 2.
     */
    private void setDpData(int pid, YscocoItemRelativiLayout view, Object reqData, String text) {

        try {
            byte[] _data = null;
            if (reqData != null) {
                _data = MsgPackUtils.pack(reqData);
            }
            addDisposable(DPManager.get().getTargetObservable(DPManager.get().setSingleDP(dev.cid, pid, _data))
                    .subscribe(new Consumer<DP.MHeader>() {
                        @Override
                        public void accept(DP.MHeader mHeader) throws Exception {
                            if (view != null) {
                                view.setRightText(text);
                                ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                            }
                            switch (pid) {
                                case 303:
                                    recordType = (int) reqData;
                                    break;
                                case 549:
                                    speed = (int) reqData;
                                    break;
                                case 559:
                                    ToastUtil.showSuccessToast(ctx, getString(R.string.reboot_device_success));
                                    break;
                                case 575:
                                    infraferType = (int) reqData;
                                    break;
                                case 577: //解绑
                                    MtaManager.trackCustomEvent(ctx, "deleteDeviceClicked", "osType", dev.os + "");
                                    // The unbind needs a server session; without one the device
                                    // has already been told but no unbind request is sent.
                                    if (!MyApp.getIsLogin()) {
                                        ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                                        return;
                                    }
                                    mProgressDialog.showDialog(getString(R.string.DELETEING));
                                    ContextUtils.getContext().wsRequest(RequestMessage.getMsgUnbindCidReq(dev.cid).toBytes());
                                    break;
                            }
                        }
                    }));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The SD row reads as loading in initSDState until a 1022 forward arrives. Cached settings show
     * at once. MsgCidGetReq is answered as message 1059, which saves and shows the fresh settings.
     */
    private void showData() {
        sdLoading = true;
        lySDCard.setRightText(R.string.LOADING);
        key = CacheUtil.getMSG_VIDEO_CONFIG_KEY(dev.cid);
        // A blank config lets setValues run before any 1059 reply.
        settings = (MsgDeviceConfig) CacheUtil.readObject(key);
        if (settings == null) {
            settings = new MsgDeviceConfig();
        }
        ContextUtils.getContext().wsRequest(new MsgCidGetReq(dev.cid).toBytes());
    }

    /**
     * Dismisses the loading dialog that devWifi or request 7 may have shown, then redraws the rows
     * from the new config.
     */
    public void onSuc(MsgDeviceConfig config) {
        mProgressDialog.dismissDialog();
        settings = config;
        setValues();
    }

    /**
     * Every message dismisses the progress dialog first. The cast leaves msgBody null for messages
     * that are not responses, and isOk treats null as failure. The catch below logs any error, so
     * one bad message cannot end the handler.
     */
    @Override
    public void handleMsgpackMsg(int type, MsgHeader message) {
        super.handleMsgpackMsg(type, message);
        mProgressDialog.dismissDialog();
        RspMsgHeader msgBody = null;
        try {
            msgBody = (RspMsgHeader) message;
        } catch (Exception e) {
        }
        try {
            switch (message.msgId) {
                case 1065:
                    MsgSyncCidOffline offline = (MsgSyncCidOffline) message;
                    // Only this device is marked offline; the rows are not redrawn here.
                    if (dev != null) {
                        if (offline.cid.equals(dev.cid)) {
                            dev.net = 0;
                            dev.netName = "";
                        }
                    }
                    break;
                case 1064:
                    MsgSyncCidOnline online = (MsgSyncCidOnline) message;
                    // Replies for other devices end the method; a new version string also updates
                    // the device-info row.
                    if (!dev.cid.equals(online.cid)) return;
                    dev.net = online.net;
                    dev.netName = online.name;
                    if (!TextUtils.isEmpty(online.version)) {
                        dev.version = online.version;
                        lyDevInfo.setRightText(dev.version);
                    }
                    lyWired.setRightText(dev.net == 10 ? R.string.WIRED_MODE_CONNECTED : R.string.DOOR_NOT_CONNECT);
                    break;
                case 1021:
                    if (isOk(msgBody)) {
                        MsgSetCidAliasRsp rsp = (MsgSetCidAliasRsp) message;
                        dev.alias = rsp.alias;
                        lyAlias.setRightText(rsp.alias);
                    } else {
                        ToastUtil.showFailToast(ctx, msgBody.msg);
                    }
                    // Runs on failure too, so Oss and the caller's result always get the alias now
                    // held in dev.
                    Oss.getInstance().setAlias(dev.getFinalAlias(), dev.cid);
                    Oss.getInstance().login(null);
                    Intent intent = new Intent();
                    intent.putExtra("handler", "alias");
                    intent.putExtra("alias", dev.getFinalAlias());
                    setResult(RESULT_OK, intent);
                    break;
                case 1059:
                    if (isOk(msgBody)) {
                        MsgDeviceConfig config = (MsgDeviceConfig) message;
                        // Replies for other devices are ignored, so another device's config never
                        // lands in this device's cache.
                        if (config.cid.equals(dev.cid)) {
                            LogUtils.i("save settings.....");
                            CacheUtil.saveObject(config, key);
                            onSuc(config);
                        }
                    } else {
                        onError(msgBody.msg);
                    }
                    break;
                case 1057:
                    // Reply to a MsgCidSetReq from submitSet; the cache is updated only when the
                    // result is ok and the cid matches.
                    if (isOk(msgBody)) {
                        MsgDeviceConfig config = (MsgDeviceConfig) message;
                        if (config.cid.equals(dev.cid)) {
                            dev.vid = config.vid;
                            CacheUtil.saveObject(config, key);
                            LogUtils.i(config.toString());
                            ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                        }
                    } else {
                        ToastUtil.showFailToast(ctx, msgBody.msg);
                    }
                    break;
                case 1066:
                    MsgPush push = (MsgPush) message;
                    if (!push.cid.equals(dev.cid)) return;// 不是同一个设备
                    // 只处理插卡和拔卡
                    if (push.push_type != 7 && push.push_type != 13) {
                        return;
                    }
                    sdLoading = false;
                    dev.sdcard = (push.push_type == 13) ? 1 : 0;
                    dev.err = push.err;
                    initSDState();
                    break;
                case 1019:
                    if (isOk(msgBody)) {
                        MsgUnbindCidRsp rsp = (MsgUnbindCidRsp) message;
                        // Leaving also closes PlayerVideoActivity, so no player stays open for the
                        // unbound device.
                        if (rsp.cid.equals(dev.cid)) {// 解绑设备成功
                            backBtnAction();
                            ActivityCollectorUtils.finishActivity(PlayerVideoActivity.class);
                        }
                    } else {
                        showNotify(msgBody.msg, msgBody.ret);
                    }
                    break;
                case 1117:
                    if (isOk(msgBody) && msgBody.caller.equals(dev.cid)) {
                        if (message instanceof MsgDevGYROCfgRspTly) {
                            MsgDevGYROCfgRspTly rsp = (MsgDevGYROCfgRspTly) message;
                            String value = rsp.value;

                            // An empty value passes isDigitsOnly, and parseInt then throws, which
                            // the outer catch logs.
                            if (TextUtils.isDigitsOnly(value)) {
                                int currentMode_tmp = Integer.parseInt(value);
                                if (currentMode_tmp == currentMode) {
                                } else {
                                    currentMode = currentMode_tmp;
                                    PreferenceUtil.setPerspectiveMode(ctx, rsp.caller, currentMode);
                                    ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                                }
                            }
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Ok only for a response header whose ret is 0; null counts as failure.
     */
    private boolean isOk(RspMsgHeader msgBody) {
        return (msgBody != null && msgBody.ret == 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK && requestCode != 7) {
            return;
        }
        switch (requestCode) {
            case 1001://编辑别名
                final String content = data.getStringExtra("content");
                if (isAPLive) {
                    dev.alias = content;
                    lyAlias.setRightText(content);
                    P2PMgt.getInstance().setAlias(content);
                } else {
                    ContextUtils.getContext().wsRequest(new MsgSetCidAliasReq(dev.cid, content).toBytes());
                }
                break;
            case 2://direction
                int direction = data.getIntExtra(ClientConstants.SELECT_INDEX, settings.direction);
                changedDirection(direction);
                break;
            case 3:
                int timezone = data.getIntExtra("timezone", -1);
                TimeZoneBean timeZoneBean = (TimeZoneBean) data.getSerializableExtra("TimeZoneBean");
                changedTimezone(timezone, timeZoneBean);
                break;
            case 4:
                changedRecord(data.getIntExtra("auto_record", settings.auto_record), data.getIntExtra("warn_enable", settings.warn_enable));
                break;
            case 7:
                mProgressDialog.showDialog(R.string.LOADING);
                break;
            case 8:
                int infraredIndex = data.getIntExtra(ClientConstants.SELECT_INDEX, infraferType);
                // Ignores an unchanged pick and anything outside modes 0 to 3. AP mode updates the
                // row at once; the server path updates it when the DP 575 set is answered.
                if (infraredIndex == infraferType || infraredIndex < 0 || infraredIndex > 3) {
                    return;
                }
                infraferType = infraredIndex;
                Log.e(TAG, "qwe....infraferType=" + infraferType);

                if (isAPLive) {
                    P2PMgt.getInstance().irMode(infraredIndex);
                    InfraredBean infraredBean = SettingUtils.getInfraredBeanByType(infraferType);
                    lyInfrared.setRightText(infraredBean.getName());
                } else {
                    setDpData(575, lyInfrared, infraredIndex, SettingUtils.nightInfrared[infraferType]);
                }
                break;
            case 9:
                // A missing extra defaults to gear 0.
                int shakingSpeed = data.getIntExtra(ClientConstants.SELECT_INDEX, 0);
                changeShakingSpeed(shakingSpeed);
                break;

            case 1:
                // Request 1 reports the unbind to the caller with handler "unbindcid" and then
                // leaves.
                Intent intent = new Intent();
                intent.putExtra("handler", "unbindcid");
                setResult(RESULT_OK, intent);
                backBtnAction();
                break;
        }
    }

    private void changedTimezone(int timezone, TimeZoneBean timeZoneBean) {
        // An index equal to the last one chosen here, or a missing bean, changes nothing. settings
        // and the row are updated before the request goes out.
        if (timezone == DEFAULT_TIMEZONE || timeZoneBean == null) return;
        settings.timezonestr = timeZoneBean.getTimezoneid();
        lyTimezone.setRightText(timeZoneBean.getTimezonename());
        DEFAULT_TIMEZONE = timezone;
        if (isAPLive) {
            // In AP mode the device gets the zone offset, the current time in epoch seconds and
            // the zone id over P2P.
            P2PMgt.getInstance().setTime(timeZoneBean.getTimezone(), System.currentTimeMillis() / 1000, 0, settings.timezonestr);
        } else {
            //网络直播时走网络
            submitSet(3);
        }
    }

    /**
     * Current record mode, -1 until DP 303 answers, a set succeeds or AP settings arrive; passed
     * to the chooser as its starting mode.
     */
    private int recordType = -1;

    //录制模式
    private void changedRecord(int recordType, int warnEnable) {
        // In AP mode apSetting is updated first, so the row label is read from the new mode and
        // shown at once. On the server path the label changes only after the DP 303 set is
        // answered.
        Log.e(TAG, "qwe...changedRecord()....recordType=" + recordType + " enable=" + warnEnable);
        if (isAPLive) {
            P2PMgt.getInstance().apSetting.recordmode = recordType;
            lyAutoRecord.setRightText(SettingUtils.recordTypeList[P2PMgt.getInstance().apSetting.recordmode]);
            P2PMgt.getInstance().recordMode(recordType);
            ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
        } else {
            setDpData(303, lyAutoRecord, recordType, SettingUtils.recordTypeList[recordType]);
        }
    }

    //镜像翻转
    private void changedDirection(int direction) {
        // The row and settings change before the request is sent, and an unchanged value is
        // ignored. In AP mode the same value is passed as both arguments to videoSet.
        if (direction == settings.direction) return;
        lyDirection.setRightText(SettingUtils.directions[direction]);
        settings.direction = direction;
        //设置镜像翻转
        if (isAPLive) {
            P2PMgt.getInstance().videoSet(direction, direction);
        } else {
            submitSet(2);
        }

    }

    private void changeShakingSpeed(int direction) {
        // The parameter holds a gear index; an unchanged gear is ignored, and the label comes from
        // SettingUtils.speeding.
        if (direction == speed) return;
        setDpData(549, shakingSpeed, direction, SettingUtils.speeding[direction]);

    }

    private void changedScene(int location) {
        // Also records in preferences that the location changed, then sends flag 5.
        if (settings.location == location) return;
        settings.location = location;
        PreferenceUtil.setLocationisChange(this, true);
        submitSet(5);
    }

    /**
     * Sends one MsgCidSetReq that changes a single setting. Every field is -1 (timezonestr is
     * empty) except those the flag selects: 1 warn_enable and auto_record, 2 direction, 3
     * timezonestr, 4 led, 5 location, 6 isMobile, 7 isNTSC. Example: flag 2 with direction 1 sends
     * direction 1 and -1 elsewhere. The reply is message 1057.
     */
    private void submitSet(int flag) {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        MsgCidSetReq req = new MsgCidSetReq();
        req.cid = dev.cid;
        req.warn_enable = flag == 1 ? settings.warn_enable : -1;
        req.warn_begin_time = -1;
        req.warn_end_time = -1;
        req.warn_week = -1;
        req.led = flag == 4 ? settings.led : -1;
        req.sound = -1;
        req.direction = flag == 2 ? settings.direction : -1;
        req.timezonestr = flag == 3 ? settings.timezonestr : "";
        req.sound_long = -1;
        req.sensitivity = -1;
        req.auto_record = flag == 1 ? settings.auto_record : -1;
        req.location = flag == 5 ? settings.location : -1;
        req.isMobile = flag == 6 ? settings.isMobile : -1;
        req.isNTSC = flag == 7 ? settings.isNTSC : -1;
        ContextUtils.getContext().wsRequest(req.toBytes());
        LogUtils.e("deviceSettingActivity: " + req.toString());
        LogUtils.e("deviceSettingActivity: " + new String(req.toBytes()));
    }

    private NotifyDialog notifyDlg;

    /**
     * One dialog without a negative button is created on first use and reused; a message arriving
     * while it shows is dropped.
     */
    void showNotify(String msg, int ret) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        if (notifyDlg.isShowing())
            return;
        notifyDlg.show(msg, ret);
    }

    /**
     * Same dialog handling as onSuc, but shows the server's error text.
     */
    public void onError(String error) {
        mProgressDialog.dismissDialog();
        ToastUtil.showFailToast(this, error);
    }


    private static final String MTATAG = "CameraSetting";
    /**
     * what values for mUIHandler; backBtnAction and onAppBackgroundStateChanged remove them by
     * these ids.
     */
    private static final int HANDLE_GET_SLEEP_STATUS = 106;
    private static final int HANDLE_SET_LITEOS_HEART = 107;
    private static final int HANDLE_GET_SD_STATUS = 108;
    private static final int HANDLE_SEND_WAKEUP_CMD = 109;
    private static final int HANDLE_GET_BATTERY_INFO = 110;
    private static final int GONE = View.GONE;
    private static final int VISIBLE = View.VISIBLE;

    /**
     * Current infrared mode 0 to 3, from AP settings, a DP 575 reply or the chooser; the chooser
     * opens on it.
     */
    private int infraferType = 0; //当前红外模式
    private boolean hasRemoteControl = false;
    /**
     * Index of the last time zone chosen here; -1 until then.
     */
    private int DEFAULT_TIMEZONE = -1;
    /**
     * Set when leaving; handler cases check it before rescheduling.
     */
    boolean isBacked = false;
    int currentMode; //当前视角类型
    /**
     * Default objects so the switches can send before the first 1036 or 1038 reply replaces them.
     */
    LuLEDEnter ledEnter = new LuLEDEnter();
    LuPowerEnter powerEnter = new LuPowerEnter();


    int sendWakeupSecond = 0;
    /**
     * Counts sleep-status polls; 40 polls at 500 ms give the 20 s timeout.
     */
    int wakeupSecond = 0;
    int querySDStateSecond = 0;
    /** The SD row waits for the camera's first 1022 answer. */
    private boolean sdLoading;

    /**
     * A present card (sdcard 1) whose status has arrived shows either normal or the error text
     * formatted with dev.err. Every other state shows loading while sdLoading holds or sdcard is
     * 3, otherwise no card, and disables the row. Example: sdcard 1 with err 5 shows SD_INIT_ERR
     * with 5.
     */
    private void initSDState() {
        //SD卡状态显示
        if (dev.sdcard == 1 && !sdLoading) {
            if (dev.err == 0) {
                lySDCard.setRightText(R.string.SD_NORMAL);
                lySDCard.setRightTextColor(getResources().getColor(R.color.normal_text));
                sdcardTip.setText(R.string.SD_INFO);
                lySDCard.setEnabled(true);

            } else {
                lySDCard.setRightText(String.format(getString(R.string.SD_INIT_ERR), dev.err));
                lySDCard.setRightTextColor(getResources().getColor(R.color.mycount_not_set));
                sdcardTip.setText(R.string.VIDEO_SD_DESC);

            }
            lySDCard.setEnabled(true);
            lySDCard.setClickable(true);
        } else {
            lySDCard.setRightText(sdLoading || dev.sdcard == 3 ? R.string.LOADING : R.string.SD_NO);
            lySDCard.setRightTextColor(getResources().getColor(R.color.normal_text));
            lySDCard.setEnabled(false);
            lySDCard.setClickable(false);
        }
    }

    /**
     * Created when the activity is constructed, so it runs on that thread's looper. Returning
     * false lets the Handler's own handleMessage run after this callback.
     */
    private Handler mUIHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_GET_SLEEP_STATUS://查询休眠
                    // Each tick requests DP 540, answered in onDpCallback case 20201. While the
                    // screen is in front and not left, it repeats up to 40 times (20 s) and then
                    // loads parameters anyway; leaving or going to the background stops it without
                    // loading.
                    DPManager.get().querySingleDP(dev.cid, 540, now());
                    if (!isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        wakeupSecond++;
                        if (wakeupSecond < 40) //20秒超时
                            mUIHandler.sendEmptyMessageDelayed(HANDLE_GET_SLEEP_STATUS, 500);
                        else {
                            LogUtils.e("wakeup timeout, load device param");
                            mUIHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                            loadDeviceParam();
                        }
                    }
                    break;
                case HANDLE_SEND_WAKEUP_CMD:
                    // Sends one more wakeup and, while in front, removes any wakeup still queued,
                    // so this case does not repeat.
                    sendWakeupCmd();
                    if (!isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        mUIHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                    }
                    break;
                case HANDLE_SET_LITEOS_HEART:
                    // Sends forwarded DP 1032 every 5 s, but only after a successful wakeup and
                    // while the screen is in front and not left.
                    if (!isBacked && !AppBackgroundChecker.getInstance().isBackground()) {
                        set20224DP(1032, new Gson().toJson(new LuHeartBeatEnter()));
                        mUIHandler.sendEmptyMessageDelayed(HANDLE_SET_LITEOS_HEART, 1000 * 5);
                    }
                    break;
                case HANDLE_GET_SD_STATUS://查询SD卡状态
                    // Requests forwarded DP 1023 every 500 ms until a 1022 reply with a status
                    // other than 3 removes it, or isBacked stops it.
                    if (!isBacked) {
                        get20224DP(1023);
                        mUIHandler.sendEmptyMessageDelayed(HANDLE_GET_SD_STATUS, 500);
                    }

                    break;
                case HANDLE_GET_BATTERY_INFO:
                    // Repeats every 5000 ms until onDestroy removes it.
                    get20224DP(1034);
                    mUIHandler.sendEmptyMessageDelayed(HANDLE_GET_BATTERY_INFO, 5000);
                    break;
            }
            return false;
        }
    });

    /**
     * 20201 carries single-DP query replies; only those holding DP 540 are used here. 20225
     * carries forwarded DPs from this device, each with JSON text after some leading bytes.
     */
    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        switch (mHeader.mId) {
            case 20201:
                try {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                    DP.MapArray array = rsp.map.get(540);
                    if (array == null || array.size() <= 0) {
                        break;
                    }
                    DP.DPValue dpValue = array.get(0);
                    String resultStr = new String(dpValue.value, "UTF-8").trim();
                    // The first character is dropped and the text is parsed from the first opening
                    // brace. Status 0 means awake: the sleep poll and wakeup sends stop, and
                    // unless the user has left, the heartbeat starts and parameters load.
                    resultStr = resultStr.substring(1);
                    resultStr = resultStr.substring(resultStr.indexOf("{"));
                    JSONObject obj = new JSONObject(resultStr);
                    int wakeup_heart_interval = obj.getInt("status");
                    if (wakeup_heart_interval == 0) {
                        mUIHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
                        mUIHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
                        if (!isBacked) {
                            LogUtils.e("wakeup succeed, will send heart beat::");
                            mUIHandler.sendEmptyMessage(HANDLE_SET_LITEOS_HEART);
                            loadDeviceParam();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 20225:
                MsgForwardDP msgForwardDP = MsgPackUtils.unpackNoThrow(mHeader.source, MsgForwardDP.class);

                // Forwards from other devices or without a list are ignored; the match uses cid
                // from the intent.
                if (msgForwardDP == null || msgForwardDP.list == null || !mHeader.caller.equals(cid))
                    break;
                for (DP.DPMsg it : msgForwardDP.list) {
                    try {
                        String resultStr = new String(it.value, "UTF-8");
                        // Each payload is parsed from its first opening brace, so any leading
                        // bytes before the JSON are skipped.
                        String target = resultStr.substring(resultStr.indexOf("{"));

                        if (it.id == 1022) {
                            SdStatusEnter sdStatusEnter = new Gson().fromJson(target, SdStatusEnter.class);
                            sdLoading = false;
                            dev.sdcard = sdStatusEnter.getSdstatus();
                            // Status 3 keeps the SD poll running and still shows loading; status 1
                            // also clears a stale error code.
                            if (sdStatusEnter.getSdstatus() != 3) {
                                mUIHandler.removeMessages(HANDLE_GET_SD_STATUS);
                            }
                            if (sdStatusEnter.getSdstatus() == 1) {
                                dev.err = 0;
                            }
                            initSDState();
                        } else if (it.id == 1034) {
                            batteryEnter = new Gson().fromJson(target, LuConringBatteryEnter.class);
                            if (batteryInfoDialog != null)
                                batteryInfoDialog.setBatteryInfo(batteryEnter);
                        } else if (it.id == 1036) {
                            ledEnter = new Gson().fromJson(target, LuLEDEnter.class);
                            iv_led.setSelected(ledEnter.getLedMode() == 1);

                        } else if (it.id == 1038) {
                            powerEnter = new Gson().fromJson(target, LuPowerEnter.class);
                            iv_power.setSelected(powerEnter.getWorkMode() == 1);


                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onAppBackgroundStateChanged(boolean isFromBackground) {
        // A false flag re-runs wakeupDevice, which for non-LITEOS devices reloads parameters and
        // queues another SD poll. A true flag stops the wakeup and heartbeat loops; the SD and
        // battery polls keep running.
        if (!isFromBackground) {
            LogUtils.e("is from background, will wakeup...");
            wakeupDevice();
        } else {
            mUIHandler.removeMessages(HANDLE_GET_SLEEP_STATUS);
            mUIHandler.removeMessages(HANDLE_SEND_WAKEUP_CMD);
            mUIHandler.removeMessages(HANDLE_SET_LITEOS_HEART);
        }
    }

    /**
     * Latest battery reply, null until the first 1034 forward; the dialog is created with it.
     */
    LuConringBatteryEnter batteryEnter = null;
    LuBatteryInfoDialog batteryInfoDialog = null;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_function_setting;
    }


}
