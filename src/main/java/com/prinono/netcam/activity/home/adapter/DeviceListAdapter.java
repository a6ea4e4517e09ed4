/*
 * Binds each MsgCidData device record to a card in the home device list and sends taps on the
 * card's regions to live playback, recorded history, settings, cloud storage or data-plan recharge
 * screens. setShowHolder runs on every bind. It attaches click listeners, then derives which
 * status overlays show from info.net and the static maps DeviceFragment.powerStateMap and
 * sleepStateMap, the battery badge from a cached LuBatteryEnter, and the snapshot from
 * LruCacheUtils. The power map is both read and written here, and a power state of 1 stops
 * playback, history and settings by handing off to deviceFragment.showPowerOnAlert. Cloud status
 * arrives through an Oss callback, and SIM lookups run on a background thread that queries
 * providers in a fixed order.
 */
package com.prinono.netcam.activity.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgCidSdcardFormat;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.CloudInfoActivity;
import com.prinono.netcam.activity.WebViewKarlActivity;
import com.prinono.netcam.activity.device.DeviceSettingActivity;
import com.prinono.netcam.activity.device.HistoryVideoActivity;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.activity.device.WebPlayerNewActivity;
import com.prinono.netcam.activity.home.DeviceFragment;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.OfflienHelpDialog;
import com.prinono.netcam.dp.bean.LuBatteryEnter;
import com.prinono.netcam.engine.LuICCIDFlowCenter;
import com.prinono.netcam.oss.OssJumper;
import com.prinono.netcam.util.LruCacheUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.log.LogUtils;

public class DeviceListAdapter extends BaseRecylerAdapter<MsgCidData, DeviceListAdapter.ViewHolder> {

    private static final String TAG = "DeviceListAdapter";
    /**
     * Supplies showPowerOnAlert whenever a card action finds a power state of 1.
     */
    DeviceFragment deviceFragment;

    public DeviceListAdapter(Activity activity, DeviceFragment deviceFragment) {
        super(activity);
        this.deviceFragment = deviceFragment;
    }

    @Override
    public DeviceListAdapter.ViewHolder initViewHolder(View v) {
        return new DeviceListAdapter.ViewHolder(v);
    }

    @Override
    public void setShowHolder(DeviceListAdapter.ViewHolder holder, MsgCidData info, int pos) {
        holder.view_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JFGDevices.getInstance();
                // An offline device gets the offline-help dialog, and the power-state check below
                // is never reached.
                if (!JFGDevices.deviceOnlineTips(info.cid)) {
                    OfflienHelpDialog dialog = new OfflienHelpDialog(mContext);
                    dialog.show();
                    return;
                }

                // A device missing from the map counts as state 0, so only an explicit 1 leads to
                // the alert.
                int state = DeviceFragment.powerStateMap.containsKey(info.cid) ? DeviceFragment.powerStateMap.get(info.cid) : 0;
                if (state == 1) {
                    deviceFragment.showPowerOnAlert(info.cid);
                    return;
                }

                // Playback receives only the cid string, whereas the history screen below receives
                // the whole MsgCidData.
                mContext.startActivity(new Intent(mContext, PlayerVideoActivity.class)
                        .putExtra("CIDINFO", info.cid));
            }
        });

        holder.rl_flow_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get4GCharge(info);
            }
        });
        holder.rl_cloud_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCloudStatus(mContext, info);
            }
        });
        holder.ll_sd_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JFGDevices.getInstance();
                if (!JFGDevices.deviceOnlineTips(info.cid)) {
                    OfflienHelpDialog dialog = new OfflienHelpDialog(mContext);
                    dialog.show();
                    return;
                }
                // Same gate as the card tap: the device must be online and not in power state 1.
                int state = DeviceFragment.powerStateMap.containsKey(info.cid) ? DeviceFragment.powerStateMap.get(info.cid) : 0;
                if (state == 1) {
                    deviceFragment.showPowerOnAlert(info.cid);
                    return;
                }
                // This path opens history directly with width, height and isAPLive all 0; it does
                // not read the stored resolution the way jumptoHistoryActivity does.
                Intent i = new Intent(mContext, HistoryVideoActivity.class);
                i.putExtra("CIDINFO", info);
                i.putExtra("isAPLive", 0);
                i.putExtra("device_width", 0);
                i.putExtra("device_height", 0);
                mContext.startActivity(i);
            }
        });
        holder.rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings checks only the power state. An offline device can still open settings.
                int state = DeviceFragment.powerStateMap.containsKey(info.cid) ? DeviceFragment.powerStateMap.get(info.cid) : 0;
                if (state == 1) {
                    deviceFragment.showPowerOnAlert(info.cid);
                    return;
                }
                mContext.startActivity(new Intent(mContext, DeviceSettingActivity.class)
                        .putExtra("CIDINFO", info.cid).putExtra("hide", true));
            }
        });

        if (TextUtils.isEmpty(info.share_account)) {
            holder.view_shared.setVisibility(View.GONE);
        } else {
            holder.view_shared.setVisibility(View.VISIBLE);
        }
        // The recharge entry appears only for device models whose properties include
        // FLOW_RECHARGE.
        boolean hasFlowRecharge = PropertiesLoader.getInstance().hasProperty(info.os, "FLOW_RECHARGE");
        holder.rl_flow_recharge.setVisibility(hasFlowRecharge ? View.VISIBLE : View.GONE);

        // The colour is reset to white on each bind because the power-state-1 branch below turns
        // it black, and a recycled holder would otherwise keep black text.
        holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.name.setText(info.getFinalAlias());

        if (!TextUtils.isEmpty(info.share_account)) {
            // A shared device whose cid is empty or shorter than 14 characters shows the raw cid.
            // For example, a 12-character cid is displayed as-is instead of the alias.
            if (TextUtils.isEmpty(info.cid) || info.cid.length() < 14) {
                holder.name.setText(info.cid);
            } else {
                holder.name.setText(info.getFinalAlias());
            }
            // Shared devices never offer the cloud-storage entry.
            holder.rl_cloud_info.setVisibility(View.GONE);
        } else {
            holder.rl_cloud_info.setVisibility(View.VISIBLE);
        }

        // Battery data is read from the object cache under a per-device key. Models without
        // battery-state support discard it, so the badge is hidden for them.
        LuBatteryEnter enter = (LuBatteryEnter) CacheUtil.readObject(info.cid + "DP20224_1027");
        if (!DeviceParamUtil.supportBatteryState(info.os)) {
            enter = null;
        }

        // -1 is the "no data" value, so a cached reading of 0 still shows the badge.
        int batVal = enter == null ? -1 : enter.getBatInfo();
        if (batVal >= 0) {
            // Either USB or solar charging counts as charging and selects the _charge icon
            // variant.
            boolean isCharge = enter.getUsbChg() == 1 || enter.getSolorChg() == 1;

            holder.ll_battery.setVisibility(View.VISIBLE);
            holder.tv_battery.setText(batVal + "%");
            // Each level is an upper bound that includes its own value: 5 picks the 5 icon, 35
            // picks the 40 icon, 81 picks the 100 icon.
            if (batVal <= 5) {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_5_charge : R.drawable.icon_card_battary_5);
            } else if (batVal <= 20) {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_20_charge : R.drawable.icon_card_battary_20);
            } else if (batVal <= 40) {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_40_charge : R.drawable.icon_card_battary_40);
            } else if (batVal <= 60) {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_60_charge : R.drawable.icon_card_battary_60);
            } else if (batVal <= 80) {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_80_charge : R.drawable.icon_card_battary_80);
            } else {
                holder.iv_battery.setImageResource(isCharge ? R.drawable.icon_card_battary_100_charge : R.drawable.icon_card_battary_100);
            }
        } else {
            holder.ll_battery.setVisibility(View.GONE);
        }

        // Only net values 0–5 and 10 set these five views. Any other value keeps whatever
        // visibility the recycled holder had from an earlier bind.
        switch (info.net) {
            case 0:
                holder.imgGou.setVisibility(View.GONE);
                holder.imgPlay.setVisibility(View.GONE);
                holder.layOff.setVisibility(View.VISIBLE);
                holder.laySleep.setVisibility(View.GONE);
                holder.layClose.setVisibility(View.GONE);
                // Binding a net-0 device resets its power state to 0, so its later taps no longer
                // raise the power alert.
                DeviceFragment.powerStateMap.put(info.cid, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
                holder.imgGou.setVisibility(View.VISIBLE);
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.layOff.setVisibility(View.GONE);
                holder.laySleep.setVisibility(View.GONE);
                holder.layClose.setVisibility(View.GONE);
                break;
        }

        if (info.net != 0) {
            // Power state 1 overrides the online layout. Along with the play and status icons it
            // hides the battery and shared badges, shows layClose, and switches the name text to
            // black.
            int state = DeviceFragment.powerStateMap.containsKey(info.cid) ? DeviceFragment.powerStateMap.get(info.cid) : 0;
            if (state == 1) {
                holder.imgGou.setVisibility(View.GONE);
                holder.imgPlay.setVisibility(View.GONE);
                holder.layOff.setVisibility(View.GONE);
                holder.laySleep.setVisibility(View.GONE);
                holder.ll_battery.setVisibility(View.GONE);
                holder.view_shared.setVisibility(View.GONE);
                holder.layClose.setVisibility(View.VISIBLE);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                // Sleep is only considered when the power state is not 1, and a device missing
                // from the map counts as awake. The sleep branch leaves the battery and shared
                // badges as set above.
                boolean isSleep = DeviceFragment.sleepStateMap.containsKey(info.cid) ? DeviceFragment.sleepStateMap.get(info.cid) : false;
                if (isSleep) {
                    holder.imgGou.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.layOff.setVisibility(View.GONE);
                    holder.laySleep.setVisibility(View.VISIBLE);
                    holder.layClose.setVisibility(View.GONE);

                }
            }
        }

        ViewGroup.LayoutParams layoutParams = holder.iv_cache_pic.getLayoutParams();
        // A non-empty result from isExit means the cache knows this cid; the bitmap itself may
        // still be missing from memory.
        String isExit = LruCacheUtils.isExit(info.cid);
        if (!TextUtils.isEmpty(isExit)) {
            Bitmap bitmap = LruCacheUtils.getPicFromMemory(info.cid);
            if (bitmap != null) {
                holder.iv_cache_pic.setImageBitmap(bitmap);
            } else {
                holder.iv_cache_pic.setImageResource(R.mipmap.bg_loading);
            }
            // GUNBALL models get the taller 400px height only when a bitmap exists. The loading
            // placeholder always uses 200px, so the placeholder never appears stretched.
            if (PropertiesLoader.getInstance().hasProperty(info.os, "GUNBALL") && bitmap != null) {
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.DIMEN_400PX);
                holder.iv_cache_pic.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.DIMEN_200PX);
                holder.iv_cache_pic.setLayoutParams(layoutParams);
            }
        } else {
            holder.iv_cache_pic.setImageResource(R.mipmap.bg_loading);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.DIMEN_200PX);
            holder.iv_cache_pic.setLayoutParams(layoutParams);
        }
    }

    /**
     * Wraps msg as bytes in a DP message stamped with the current time, with value as the DP id.
     * It then forwards the message to the device through DPManager, using the action built from
     * MsgForwardDP.getAction.
     */
    public void set20224DP(String cid, int value, String msg) {
        DP.DPMsg dp = new DP.DPMsg(value, System.currentTimeMillis(), msg.getBytes());
        byte p2pAction = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(cid, p2pAction, dp);
    }

    @Override
    public int layout() {
        return R.layout.fragment_device_item;
    }

    /**
     * Removes only the first entry whose cid matches and refreshes the whole list. It returns
     * false when the list is null or no entry matches.
     */
    public boolean delete(String cid) {
        if (getList() == null) {
            return false;
        }
        for (int i = 0; i < getList().size(); i++) {
            MsgCidData data = getList().get(i);
            if (data.cid.equals(cid)) {
                getList().remove(i);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * These fields are filled by DeviceListAdapter$ViewHolder_ViewBinding. Each id must exist in
     * fragment_device_item.
     */
    class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        @BindView(R.id.view_item)
        View view_item;
        @BindView(R.id.item_video_name)
        TextView name;
        @BindView(R.id.imgGou)
        ImageView imgGou;
        @BindView(R.id.iv_cache_pic)
        RoundedImageView iv_cache_pic;
        @BindView(R.id.imgPlay)
        View imgPlay;
        @BindView(R.id.layOff)
        View layOff;
        @BindView(R.id.laySleep)
        View laySleep;
        @BindView(R.id.layClose)
        View layClose;
        @BindView(R.id.rl_flow_recharge)
        View rl_flow_recharge;
        @BindView(R.id.rl_cloud_info)
        View rl_cloud_info;
        @BindView(R.id.ll_sd_info)
        View ll_sd_info;
        @BindView(R.id.rl_setting)
        View rl_setting;
        @BindView(R.id.iv_battery)
        ImageView iv_battery;
        @BindView(R.id.ll_battery)
        LinearLayout ll_battery;
        @BindView(R.id.tv_battery)
        TextView tv_battery;
        @BindView(R.id.view_shared)
        ImageView view_shared;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A successful status with service_status 2 opens the cloud web player with from=1 and the
     * full device. Any other status, or a failed query, opens CloudInfoActivity with just the cid.
     */
    private void getCloudStatus(Activity mActivity, MsgCidData item) {
        Log.e(TAG, "qwe...getCloudStatus()...");
        Oss.getInstance().getOssStatus(item.cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean success, CloudStatus status, String msg) {

                if (success) {
                    if (status.service_status == 2) {
                        Intent intent = new Intent(mActivity, WebPlayerNewActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("dev", item);
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, CloudInfoActivity.class);
                        intent.putExtra("cid", item.cid);
                        mActivity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mActivity, CloudInfoActivity.class);
                    intent.putExtra("cid", item.cid);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * An SD card value of 1 always wins and goes to history. Without it, a model that has cloud
     * storage at or above its minimum firmware goes to the web player when isAlive is true, or to
     * CloudInfoActivity otherwise. A device with neither gets the NO_SDCARD dialog.
     */
    public void playHistory(Activity activity, MsgCidData data, boolean isAlive) {
        if (data.sdcard == 1
                || (DeviceParamUtil.hasCloudStorage(data.os)
                && DeviceParamUtil.overMinCloudStorageVersion(data.os, data.version))) {
            if (data.sdcard == 1) {
                jumptoHistoryActivity(activity, data);
            } else {
                if (isAlive) {
                    Intent intent = new Intent(activity, WebPlayerNewActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("dev", data);
                    activity.startActivity(intent);
                    MtaManager.trackCustomEvent(activity, "cloudStrogeClicked", "直播界面");
                } else {
                    Intent intent = new Intent(activity, CloudInfoActivity.class);
                    intent.putExtra("cid", data.cid);
                    activity.startActivity(intent);
                }
            }
            return;
        }

        // The negative button is hidden, so the dialog offers only OK, which just dismisses it.
        NotifyDialog dialog = new NotifyDialog(activity);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.hideNegButton();
        dialog.show(activity.getString(R.string.NO_SDCARD), view -> {
            dialog.dismiss();
        }, null);
        dialog.show();
    }

    private void jumptoHistoryActivity(Activity mActivity, MsgCidData item) {
        // The power-state-1 alert is checked before the SD error. A device in that state never
        // reaches the format prompt.
        int state = DeviceFragment.powerStateMap.containsKey(item.cid) ? DeviceFragment.powerStateMap.get(item.cid) : 0;
        if (state == 1) {
            deviceFragment.showPowerOnAlert(item.cid);
            return;
        }
        // This dialog stops the method; the history page below does not open.
        if (item.err != 0) {
            NotifyDialog dialog = new NotifyDialog(mActivity);
            dialog.setButtonText(R.string.SD_INIT, R.string.CANCEL);
            dialog.show(R.string.SD_INFO_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Formatting is sent only if the device's net value counts as online.
                    // Otherwise the user gets a not-online toast.
                    if (DeviceParamUtil.isDevOnLine(item.net)) {
                        formatSdCard(mActivity, item);
                    } else {
                        ToastUtil.showFailToast(mActivity, mActivity.getString(R.string.RET_EUNONLINE_CID));

                    }
                }
            }, null);
            return;
        }
        String resulation = PreferenceUtil.getResolution(mActivity, item.cid);
        // When no resolution is stored, the method returns without opening anything or showing a
        // message.
        if (TextUtils.isEmpty(resulation))
            return;
        int device_height = 0;
        int device_width = 0;
        // The stored value is either "WxH" or "prefix,WxH". For example, "a,1280x720" splits to
        // "1280x720", giving width 1280 and height 720. The part after the comma must contain an
        // "x".
        if (resulation.contains(",")) {
            String[] arrays = resulation.split(",");
            String[] resulations = arrays[1].split("x");
            device_width = StringUtils.toInt(resulations[0]);
            device_height = StringUtils.toInt(resulations[1]);
        } else {
            String[] resulations = resulation.split("x");
            device_width = StringUtils.toInt(resulations[0]);
            device_height = StringUtils.toInt(resulations[1]);
        }
        mActivity.startActivity(new Intent(mActivity, HistoryVideoActivity.class)
                .putExtra("CIDINFO", item)
                .putExtra("device_width", device_width)
                .putExtra("device_height", device_height));
    }

    private void formatSdCard(Activity activity, MsgCidData data) {
        // Without a login the request is not sent, and the toast prefixes the current MyApp
        // message id as "(-id)".
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(activity, "(-" + MyApp.getMsgID() + ")" + activity.getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        MsgCidSdcardFormat format = new MsgCidSdcardFormat(data.cid);
        // The SD-card format request is serialised and handed to the shared context's wsRequest.
        // Only the log line confirms it was issued.
        ContextUtils.getContext().wsRequest(format.toBytes());
        LogUtils.i("format sdcard: " + format.toString());
    }

    /**
     * On the open button the dialog starts the cloud purchase flow, then dismisses. Cancel only
     * dismisses.
     */
    void showNotify(Activity activity, MsgCidData data, String msg) {
        NotifyDialog dialog = new NotifyDialog(activity);
        dialog.setButtonText(R.string.OPEN_BUTTON, R.string.CANCEL);

        dialog.show(msg, view -> {
            goOpenCLoud(activity, data);
            dialog.dismiss();
        }, view -> dialog.dismiss());
    }

    /**
     * Builds an OssJumper for this cid with page type 3 and jumps to it straight away.
     */
    private void goOpenCLoud(Activity activity, MsgCidData data) {
        new OssJumper.OssJumperBuilder(activity)
                .setPageType(3)
                .setCid(data.cid)
                .build().jump();
    }

    /**
     * Like showNotify, but both buttons record a separate analytics event before acting, and the
     * negative button reads "later".
     */
    private void showopenCloudNotify(Activity activity, MsgCidData data) {
        NotifyDialog dialog = new NotifyDialog(activity);

        dialog.setButtonText(R.string.OPEN_BUTTON, R.string.OPEN_LATER_BTN);
        dialog.show(activity.getString(R.string.HISTORY_VIDEO_NO_FOUND_TF_CARD_TIPS_CLOUDSTROE_3_4_1),
                view -> {
                    dialog.dismiss();
                    MtaManager.trackCustomEvent(activity, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Opened");
                    goOpenCLoud(activity, data);
                },
                view -> {
                    dialog.dismiss();
                    MtaManager.trackCustomEvent(activity, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Cancel");
                });
        dialog.show();
    }

    public void get4GCharge(MsgCidData info) {
        // The stored SIM number decides the path: empty prompts the user, 15 characters opens one
        // recharge page directly, and any other length triggers provider lookups.
        String icciid = PreferenceUtil.getICCID(mContext, info.cid);
        if (TextUtils.isEmpty(icciid)) {
            NotifyDialog notifyDialog = new NotifyDialog(mContext);
            notifyDialog.setButtonText(R.string.OK, R.string.CANCEL);
            notifyDialog.hideNegButton();
            notifyDialog.show(mContext.getString(R.string.flow_recharge_non_existent_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK requests DP 1013 from the device through DeviceFragment.get20224DP,
                    // presumably so the number can be stored for a later tap, and then closes the
                    // dialog.
                    DeviceFragment.get20224DP(info.cid, 1013);
                    notifyDialog.dismiss();
                }
            }, null);
        } else {
            if (icciid.length() == 15) {
                mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                        .putExtra("load_from_cache", false)
                        .putExtra("web_url", "https://mifi.iot.ot24.net?imei=" + icciid)
                        .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                );
            } else {
                // each check queries a server, so run them off the main thread
                new Thread(() -> {
                    // Providers are tried in the fixed order 1, 2, 3, 6, 7, 8, 9. The first one
                    // that reports the number wins, and the return statements stop further
                    // queries. If none match, no page opens and the user sees nothing.
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(1, icciid)) {
                        Log.e(TAG, "qwe....是尚闻卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://api.zdm2m.com/tWxCardInfoController.do?tWxMifiCardPackageInfo=&cardInfo=" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(2, icciid)) {
                        Log.e(TAG, "qwe....是妙月卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "https://m2iot.musmoon.com/h5/index.html#/card?iccid=" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(3, icciid)) {
                        Log.e(TAG, "qwe....是鎏鑫卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://ipc.mofiman.cn/api/ipc/" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(6, icciid)) {
                        Log.e(TAG, "qwe....是天机卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://openh5.szlaina.com/Index/index/company_uuid/COMPANY_UUID_PLACEHOLDER/iccid/" + icciid + "/contact_phone/10000000000")
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(7, icciid)) {
                        Log.e(TAG, "qwe....是中亿卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://wx.88iot.net/query?iccid=" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(8, icciid)) {
                        Log.e(TAG, "qwe....是纳宝卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://m2m.sznabao.cn/H5/User/querySim?iccid=" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                        return;
                    }
                    // This is the last provider, so there is no return statement. Falling through
                    // here simply ends the thread.
                    if (LuICCIDFlowCenter.shareInstance().checkICCIDExistServer(9, icciid)) {
                        Log.e(TAG, "qwe....是 zmzs 卡");
                        mContext.startActivity(new Intent(mContext, WebViewKarlActivity.class)
                                .putExtra("load_from_cache", false)
                                .putExtra("web_url", "http://zswx.zsyl1688.cn/iot-portal/bbc/ng?iccid=" + icciid)
                                .putExtra("page_title", mContext.getString(R.string.flow_recharge_text))
                        );
                    }
                }).start();
            }
        }

    }

}
