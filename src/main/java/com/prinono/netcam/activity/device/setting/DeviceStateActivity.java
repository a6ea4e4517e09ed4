/*
 * Shows a camera's information screen and keeps it in sync with the device over two channels. init
 * resolves the device from the intent, wires the volume slider and registers for data-point
 * replies. onStart registers the device, fills the static rows and, when logged in, asks for
 * device info. Status messages (1067) reach update through handleMsgpackMsg, and data-point
 * replies (20225) reach onDpCallback, which fills the volume, Wi-Fi signal and storage rows.
 * Writes go out through set20224DP and reads through get20224DP; the callback added in init is
 * removed in onDestroy, and the device registered in onStart is unregistered in onStop.
 */
package com.prinono.netcam.activity.device.setting;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgForwardData;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgStatusSdcardToClient;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dp.bean.LuWiFiSignalEnter;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.dp.bean.VolumeEnter;
import com.prinono.netcam.engine.RequestMessage;
import com.prinono.netcam.util.IccidUtil;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;
import com.ys.module.util.edit.OnLongClickCopeUtil;

import java.io.UnsupportedEncodingException;

/**
 * 设备信息
 */
public class DeviceStateActivity extends BaseSessionActivity implements DPManager.DPCallback {

    /**
     * Device shown by the screen. It is the object JFGDevices returned, or P2PMgt.apDevice, so
     * update and the 1022 branch write net, netName, err and sdcard back into that object.
     */
    protected MsgCidData dev;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.item_info_name)
    YscocoItemRelativiLayout ilName;
    @BindView(R.id.item_info_model)
    YscocoItemRelativiLayout ilModel;
    @BindView(R.id.item_info_sn)
    YscocoItemRelativiLayout ilSn;
    @BindView(R.id.item_info_mac)
    YscocoItemRelativiLayout ilMac;
    @BindView(R.id.item_info_sys_version)
    YscocoItemRelativiLayout ilSysVersion;
    @BindView(R.id.item_info_version)
    YscocoItemRelativiLayout ilVersion;
    @BindView(R.id.item_info_wifi)
    YscocoItemRelativiLayout ilWifi;
    @BindView(R.id.item_info_mobile)
    YscocoItemRelativiLayout ilMobile;
    @BindView(R.id.item_info_wired)
    YscocoItemRelativiLayout ilWired;
    @BindView(R.id.item_info_sdcard)
    YscocoItemRelativiLayout ilSdcard;
    @BindView(R.id.item_info_firmware_upgrade)
    YscocoItemRelativiLayout ilFirmwareUpgrade;
    @BindView(R.id.pb_volumw)
    SeekBar pb_volumw;
    @BindView(R.id.card_volume)
    CardView card_volume;
    @BindView(R.id.ly_wifi_signal)
    YscocoItemRelativiLayout ly_wifi_signal;

    /**
     * Read once from the intent. When true, the screen shows P2PMgt.apDevice instead of the device
     * looked up by cid.
     */
    private boolean isAPLive;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void init() {
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        String cid = getIntent().getStringExtra("CIDINFO");
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);

        // Checked after the lookup, so in this mode the cid result is discarded even when a device
        // was found.
        if (isAPLive) {
            dev = P2PMgt.apDevice;
        }

        tb_title.setTitle(R.string.EQUIPMENT_INFO);
        copeClickUtils();
        // With no device, onStart ends the screen through onDevUnbinded.
        if (dev == null) {
            return;
        }

        pb_volumw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the release of the thumb sends a value, so a drag produces one write of the
            // final position rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The slider position is wrapped in VolumeEnter, serialized to JSON and written as
                // data point 1015; the level shown is read back through 1016 in onDpCallback.
                set20224DP(1015, new Gson().toJson(new VolumeEnter(seekBar.getProgress())));
            }
        });

        // Registered before the requests below so that their replies reach onDpCallback.
        DPManager.get().addDpCallback(this);
        get20224DP(1016);
        // Devices with the LITEOS_DEVICE property get the Wi-Fi signal row and a 1026 request; for
        // other devices the row is hidden and never filled.
        boolean hasWifi = PropertiesLoader.getInstance().hasProperty(dev.os, "LITEOS_DEVICE");
        ly_wifi_signal.setVisibility(hasWifi ? View.VISIBLE : View.GONE);
        card_volume.setVisibility(DeviceParamUtil.supportVolumeLevel(dev.os) ? View.VISIBLE : View.GONE);
        if (hasWifi) {
            get20224DP(1026);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }


    private void copeClickUtils() {
        ilMac.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnLongClickCopeUtil.longClickCopeUtil(DeviceStateActivity.this, ilMac.getRightNoIconText());
                ToastTool.showNormalShort(DeviceStateActivity.this, R.string.cope_success);
                return false;
            }
        });

        ilSn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnLongClickCopeUtil.longClickCopeUtil(DeviceStateActivity.this, ilSn.getRightNoIconText());
                ToastTool.showNormalShort(DeviceStateActivity.this, R.string.cope_success);
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }
        // Paired with unregistDev in onStop, so each start registers the cid again.
        registerDev(dev.cid);

        // Static rows are refilled from dev on every start, and the login-gated requests below
        // then refresh them.
        initView();
        initValue();

        // Without login no request is sent, and the model, network and system-version rows keep
        // whatever they last showed.
        if (MyApp.getIsLogin()) {
            JniPlay.SendBytes(RequestMessage.getDeviceInfo(dev.cid).toBytes());
            get20224DP(1023);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dev == null) {
            return;
        }
        unregistDev(dev.cid);
    }

    private void initView() {
        // For FLOW_RECHARGE devices the MAC row is relabelled to show the ICCID cached in
        // preferences, and the network card is hidden; handleMsgpackMsg later replaces this text
        // with a fresh ICCID. Otherwise the row is hidden, although update may still set its text.
        if (PropertiesLoader.getInstance().hasProperty(dev.os, "FLOW_RECHARGE")) {
            ilMac.setLeftText(R.string.iccid_text);
            String mCcid = PreferenceUtil.getICCID(this, dev.cid);
            ilMac.setRightText(IccidUtil.getIccid(mCcid));
            findViewById(R.id.card_netinfo).setVisibility(View.GONE);
        } else {
            ilMac.setVisibility(View.GONE);
        }
        // The mobile row is always hidden here, even though update writes to it when the net value
        // is 3.
        ilMobile.setVisibility(View.GONE);

        // The storage row is hidden when the device has no SD card or its os is 18 or 19; the 1022
        // branch still sets its text.
        if (!DeviceParamUtil.hasSDCard(dev.os) || dev.os == 18 || dev.os == 19) {
            ilSdcard.setVisibility(View.GONE);
        }
        ilFirmwareUpgrade.setVisibility(DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account) ? View.VISIBLE : View.GONE);
        boolean show = DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account);
        ilFirmwareUpgrade.setVisibility(show ? View.VISIBLE : View.GONE);
        ilFirmwareUpgrade.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the rows that come from the cached device record; update overwrites the version row
     * once a status message arrives.
     */
    private void initValue() {
        ilName.setRightText(dev.getFinalAlias());
        ilSn.setRightText(dev.cid);
        ilVersion.setRightText(dev.version);
    }

    /**
     * Copies a status message into the rows and into dev. The net code decides which network row
     * shows the name: 3 puts it in the mobile row, 1 in the Wi-Fi row, 10 marks the wired row
     * connected, and any other value sets all three rows to OFF. Rows a branch does not touch keep
     * their previous text; for example, net 3 leaves the wired row unchanged.
     */
    void update(MsgStatusSdcardToClient status) {
        try {
            Log.e(TAG, "qwe...status=" + status.toString());
            ilModel.setRightText(status.model);
            int net = status.net;// 当前网络状态
            String netName = status.name;
            dev.net = net;
            dev.netName = netName;
            if (net == 3) {
                ilMobile.setRightText(netName);
                ilWifi.setRightText(R.string.OFF);
            } else if (net == 1) {
                ilWifi.setRightText(netName);
                ilMobile.setRightText(R.string.OFF);
                ilWired.setRightText(R.string.OFF);
            } else if (net == 10) {
                ilWired.setRightText(R.string.WIRED_MODE_CONNECTED);
                ilWifi.setRightText(R.string.OFF);
            } else {
                ilWifi.setRightText(R.string.OFF);
                ilWired.setRightText(R.string.OFF);
                ilMobile.setRightText(R.string.OFF);
            }
            // The MAC is written only when the os supports it. It shares the row that
            // FLOW_RECHARGE devices use for the ICCID.
            if (DeviceParamUtil.hasMac(dev.os)) {
                ilMac.setRightText(status.mac);
            }

            dev.err = status.err;
            ilSysVersion.setRightText(status.sys_version);
            ilVersion.setRightText(status.version);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
            Log.e(TAG, "qwe...update() err=" + e.getMessage());
        }
    }

    @Override
    public void handleMsgpackMsg(int Lid, MsgHeader header) {
        super.handleMsgpackMsg(Lid, header);
        // Dispatches on msgId after the base class has handled the message; ids other than 1067
        // and 20000 are ignored here.
        switch (header.msgId) {
            case 1067:
                update((MsgStatusSdcardToClient) header);
                break;
            case 20000:
                MsgForwardData messageForwardData = (MsgForwardData) header;
                // A forwarded payload is accepted only when its first cid is this device. Its
                // bytes are decoded with the platform default charset and formatted by IccidUtil
                // into the ICCID row.
                if (messageForwardData != null && messageForwardData.cids.length >= 1 && messageForwardData.cids[0].equals(dev.cid)) {
                    String mIccid = new String(messageForwardData.data);
                    ilMac.setRightText(IccidUtil.getIccid(mIccid));
                }
                break;
        }
    }

    /**
     * Asks the device, by cid, for the current value of one data point. The answer arrives
     * asynchronously in onDpCallback.
     */
    public void get20224DP(int dpID) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{dpID});
    }

    /**
     * Writes one data point. The value string becomes bytes in the platform default charset and is
     * stamped with the current time in milliseconds.
     */
    public void set20224DP(int dpID, String value) {
        DP.DPMsg dpMsg = new DP.DPMsg(dpID,
                System.currentTimeMillis(), value.getBytes());
        byte seq = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, seq, dpMsg);
    }

    /**
     * Handles only replies of type 20225. Each data point's bytes are read as UTF-8, and
     * everything before the first brace is dropped before the text is parsed as JSON, so a value
     * made of a prefix followed by {...} is parsed from the brace. Ids 1016, 1026 and 1022 fill
     * the volume slider, the Wi-Fi signal row and the storage row; other ids are ignored.
     */
    @Override
    public void onDpCallback(DP.MHeader header) {
        LogUtils.e(header.toString());
        switch (header.mId) {
            case 20225:
                MsgForwardDP msgForwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
                if (msgForwardDP.list != null) {
                    for (DP.DPMsg dpMsg : msgForwardDP.list) {
                        try {
                            if (dpMsg.id == 1016) {
                                String substring = new String(dpMsg.value, "UTF-8");
                                int start = substring.indexOf("{");
                                String json = substring.substring(start);
                                VolumeEnter volumeEnter = new Gson().fromJson(json, VolumeEnter.class);
                                pb_volumw.setProgress(volumeEnter.getVolume());
                            } else if (dpMsg.id == 1026) {
                                String substring = new String(dpMsg.value, "UTF-8");
                                int start = substring.indexOf("{");
                                String json = substring.substring(start);
                                LuWiFiSignalEnter status = new Gson().fromJson(json, LuWiFiSignalEnter.class);
                                // The signal value is shown with a percent sign; for example, 73
                                // becomes 73%.
                                ly_wifi_signal.setRightText(status.getSignal()+"%");
                            }
                            // This is a separate if rather than an else-if, but an entry has a
                            // single id, so at most one branch runs per entry.
                            if (dpMsg.id == 1022) {
                                String substring = new String(dpMsg.value, "UTF-8");
                                int start = substring.indexOf("{");
                                String json = substring.substring(start);
                                SdStatusEnter status = new Gson().fromJson(json, SdStatusEnter.class);

                                long totalStorage = status.getTotal();

                                // Despite its name, leftStorage holds the used space, that is,
                                // total minus free.
                                long leftStorage = status.getTotal() - status.getFree();
                                dev.sdcard = status.getSdstatus();
                                // The percentage is therefore the free share. Total 1000 and free
                                // 250 give used 750, and (1000 - 750) * 100 / 1000 = 25, shown as
                                // 25% through REMAIN_SPACE.
                                int percent = (int) (((float) totalStorage - leftStorage) * 100.0F / totalStorage);
                                ilSdcard.setRightText(getString(R.string.REMAIN_SPACE, percent + "%"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
}
