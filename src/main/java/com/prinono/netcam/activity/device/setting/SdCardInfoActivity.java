/*
 * Shows a camera's SD card capacity and lets the user format the card, either over a direct AP
 * link (isAPLive, through P2PMgt) or through forwarded DP requests (through DPManager). init fills
 * the views and, in AP mode, installs a P2PMgt delegate; onStart requests the figures, and onStop
 * clears every pending handler message and the connectivity receiver. All timed work goes through
 * one Handler: a delayed info request, two-minute timeouts, and a 3 s format-status poll that
 * reschedules itself until a success or failure message removes it. DP replies arrive in
 * onDpCallback, which either fills the capacity views or posts the format outcome back to the
 * handler.
 */
package com.prinono.netcam.activity.device.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgStatusSdcardToClient;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dp.bean.SdFormatEnter;
import com.prinono.netcam.dp.bean.SdStatusEnter;
import com.prinono.netcam.view.CompletedView;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * Added to DPManager as a DP callback in init and removed in onDestroy.
 */
public class SdCardInfoActivity extends BaseSessionActivity implements DPManager.DPCallback {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    /**
     * Handler message codes, each handled in handleMessage below; several are cancelled with
     * removeMessages to restart or stop a pending step.
     */
    private static final int MSG_SDCARD_INFO_REQ = 0;
    private static final int MSG_SDCARD_INFO_RSP = 1;
    private static final int MSG_SDCARD_TIME_OUT = 2;
    private static final int MSG_GET_SDCARD_INFO_TIME_OUT = 3;
    private static final int MSG_UPDATE_BTN_STATE = 4;
    private static final int MSG_GET_SDCARD_FORMAT_STATE = 5;
    private static final int MSG_GET_SDCARD_FORMAT_SUCCESS_STATE = 6;
    private static final int MSG_GET_SDCARD_FORMAT_FAIL_STATE = 7;
    /**
     * 120 000 ms, i.e. two minutes, used for both the info-loading timeout and the format timeout.
     */
    private static final long TIME_DELAY = 120 * 1000;

    @BindView(R.id.complay_view)
    CompletedView complay_view;
    @BindView(R.id.tv_remaining_space)
    TextView tv_remaining_space;
    /**
     * Looked up with findViewById in init rather than bound, so they are null until init runs.
     */
    private TextView tvUsed;
    private TextView tvFree;

    private MsgStatusSdcardToClient msgStatusSdcardToClient;

    private View btnSwipeSD;
    private NotifyDialog dialog;
    private SimpleBroadcast simpleBroadcast;
    /**
     * Stays -1 until a format is requested, then becomes 0 until the format ends. The timeout
     * cases show the failure toast only when it is 0.
     */
    private int wipeState = -1;
    /**
     * Device record whose cid addresses every DP request; in AP mode init replaces it with
     * P2PMgt.apDevice.
     */
    private MsgCidData mData;
    /**
     * Read from the "isAPLive" intent extra; true routes status and format through P2PMgt instead
     * of DP forwarding and makes onStart skip the DP fetch.
     */
    private boolean isAPLive;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_device_sdcard_info;
    }

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the activity; the P2PMgt format callback posts its results here instead of touching views
     * itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDCARD_INFO_REQ:
                    // Requests DP 1023 for mData.cid; onDpCallback reads the status entries with
                    // id 1022.
                    get20224DP(1023);
                    break;
                case MSG_SDCARD_INFO_RSP:
                case MSG_SDCARD_TIME_OUT:
                    dismissProgressDialog();
                    findViewById(R.id.lLayout_format_sd).setEnabled(true);
                    // A timeout while wipeState is 0 means a format was started and no end was
                    // reported, so the failure toast is shown.
                    if (wipeState == 0) {
                        ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips5));
                    }
                    // Drops any queued info request so that a retry does not run after the
                    // timeout.
                    handler.removeMessages(MSG_SDCARD_INFO_REQ);
                    break;
                // Queued only by onStart, two minutes after the loading dialog appears, unless a
                // 1022 status entry removes it first.
                case MSG_GET_SDCARD_INFO_TIME_OUT:
                    dismissProgressDialog();
                    if (wipeState == 0) {
                        ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips5));
                    }
                    break;
                case MSG_UPDATE_BTN_STATE:
                    int state = NetUtils.getJfgNetType(getApplicationContext());
                    // A network type of 0 disables the format row; any other value enables it.
                    btnSwipeSD.setEnabled(state != 0);
                    LogUtils.d("state: " + state);
                    break;
                case MSG_GET_SDCARD_FORMAT_STATE:
                    // Queues itself again first, so polling repeats every 3000 ms until the
                    // success or failure case, or onStop, removes it.
                    handler.sendEmptyMessageDelayed(MSG_GET_SDCARD_FORMAT_STATE, 3000);
                    // AP mode asks P2PMgt directly, and its answer arrives through
                    // mgtSettingSDFormat; otherwise DP 1017 is requested and read in onDpCallback.
                    if (isAPLive) {
                        P2PMgt.getInstance().getFormatSDCardStatus();
                    }else {
                        get20224DP(1017);
                    }
                    break;
                case MSG_GET_SDCARD_FORMAT_SUCCESS_STATE:
                    // Both end cases close the dialog, stop the poll and any pending info request,
                    // and reset wipeState to -1 so that the still-queued format timeout shows no
                    // failure toast.
                    dismissProgressDialog();
                    handler.removeMessages(MSG_SDCARD_INFO_REQ);
                    handler.removeMessages(MSG_GET_SDCARD_FORMAT_STATE);
                    wipeState = -1;
                    ToastUtil.showSuccessToast(SdCardInfoActivity.this,getString(R.string.format_success));
                    break;
                case MSG_GET_SDCARD_FORMAT_FAIL_STATE:
                    dismissProgressDialog();
                    handler.removeMessages(MSG_SDCARD_INFO_REQ);
                    handler.removeMessages(MSG_GET_SDCARD_FORMAT_STATE);
                    wipeState = -1;
                    ToastUtil.showFailToast(SdCardInfoActivity.this,getString(R.string.format_fail));
                    break;
            }
            return true;
        }
    });

    @Override
    protected void init() {
        isAPLive = getIntent().getBooleanExtra("isAPLive",false);
        tb_title.setTitle(R.string.SETTING_SD);
        String cId = getIntent().getStringExtra("CIDINFO");
        mData = JFGDevices.getInstance().getDeviceInfoByCid(cId);
        tvUsed = (TextView) findViewById(R.id.tv_used);
        tvFree = (TextView) findViewById(R.id.tv_free);

        // In AP mode the figures come from the cached P2PMgt.apSetting, so they are shown right
        // away instead of after a request.
        if(isAPLive){
            mData = P2PMgt.apDevice;
            long total = P2PMgt.getInstance().apSetting.sd_total;
            long used = P2PMgt.getInstance().apSetting.sd_total - P2PMgt.getInstance().apSetting.sd_free;
            // A total of 0 would divide by zero below, so zeros are shown instead.
            if (total == 0) {
                tvUsed.setText("0GB");
                tvFree.setText("0GB");
                complay_view.setProgress(0);
                tv_remaining_space.setText("0%");
            } else {
                // Example with sd_total 64 and sd_free 16: used is 48, progress is 48*100/64 = 75,
                // and the remaining text is (64-48)*100/64 = 25%, with integer division
                // truncating; the GB texts divide by Utils.getGBUnit() and keep two decimals.
                tvUsed.setText(new DecimalFormat("#0.00").format((float) used / Utils.getGBUnit()) + "GB");
                tvFree.setText(new DecimalFormat("#0.00").format((total - (float) used) / Utils.getGBUnit()) + "GB");
                complay_view.setProgress((int) (used * 100 / total));
                tv_remaining_space.setText((int) ((total - used) * 100 / total) + "%");
            }

            // Replaces whatever delegate P2PMgt held; onDestroy sets it back to null.
            P2PMgt.getInstance().setSetingDelegate(new P2PMgt.P2PSettingDelegate() {
                @Override
                public void mgtSettingInfo() {
                    SdCardInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void mgtSettingSD() {
                    // Repeats the init arithmetic inside runOnUiThread so that the views are
                    // changed on the UI thread.
                    SdCardInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long total = P2PMgt.getInstance().apSetting.sd_total;
                            long used = P2PMgt.getInstance().apSetting.sd_total - P2PMgt.getInstance().apSetting.sd_free;
                            if (total == 0) {
                                tvUsed.setText("0GB");
                                tvFree.setText("0GB");
                                complay_view.setProgress(0);
                                tv_remaining_space.setText("0%");
                            } else {
                                tvUsed.setText(new DecimalFormat("#0.00").format((float) used / Utils.getGBUnit()) + "GB");
                                tvFree.setText(new DecimalFormat("#0.00").format((total - (float) used) / Utils.getGBUnit()) + "GB");
                                complay_view.setProgress((int) (used * 100 / total));
                                tv_remaining_space.setText((int) ((total - used) * 100 / total) + "%");
                            }
                        }
                    });
                }

                @Override
                public void mgtSettingSDFormat() {
                    // formatstatus 0 is success and then asks P2PMgt for the SD status again; 2 is
                    // failure; any other value leaves the 3 s poll running.
                    if(P2PMgt.getInstance().apSetting.formatstatus == 0){
                        handler.sendEmptyMessage(MSG_GET_SDCARD_FORMAT_SUCCESS_STATE);
                        P2PMgt.getInstance().getSDCardStatus();
                    }else if(P2PMgt.getInstance().apSetting.formatstatus == 2){
                        handler.sendEmptyMessage(MSG_GET_SDCARD_FORMAT_FAIL_STATE);
                    }
                }
            });
        }

        btnSwipeSD = findViewById(R.id.lLayout_format_sd);
        btnSwipeSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        findViewById(R.id.tv_simple_tips).setVisibility(View.GONE);
        // The format row's first enabled state follows the current network type; SimpleBroadcast
        // updates it when connectivity changes.
        int state = NetUtils.getJfgNetType(getApplicationContext());
        btnSwipeSD.setEnabled(state != 0);

        DPManager.get().addDpCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
        // Only AP mode installed a delegate, so only AP mode clears one.
        if (isAPLive) {
            P2PMgt.getInstance().setSetingDelegate(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerNetState();
        // AP mode already showed the cached figures in init, so it skips the loading dialog and
        // the DP request; the receiver is still registered first, so onStop's unregister has a
        // match.
        if(isAPLive){
            return;
        }
        // The loading dialog and its two-minute fallback appear only when a network is present; a
        // 1022 status entry cancels the timeout.
        if (NetUtils.getJfgNetType(this) != 0) {
            mProgressDialog.showDialog(getString(R.string.getting));
            handler.sendEmptyMessageDelayed(MSG_GET_SDCARD_INFO_TIME_OUT, TIME_DELAY);
        }

        // Without a cid there is nothing to address; clearing older requests first leaves at most
        // one queued request after repeated starts.
        if (mData != null && !TextUtils.isEmpty(mData.cid)) {
            handler.removeMessages(MSG_SDCARD_INFO_REQ);
            handler.sendEmptyMessageDelayed(MSG_SDCARD_INFO_REQ, 200);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Clears every queued message, including the format poll and both timeouts, so nothing
            // fires while the activity is stopped; onStart does not restart an interrupted format
            // poll.
            handler.removeCallbacksAndMessages(null);
        }
        if (simpleBroadcast != null) unregisterReceiver(simpleBroadcast);
    }

    private void registerNetState() {
        //网络状态监听
        simpleBroadcast = new SimpleBroadcast();
        try {
            registerReceiver(simpleBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
        }
    }

    private void showDialog() {
        // One dialog instance is reused, and a tap while it is already open does nothing.
        if (dialog == null) dialog = new NotifyDialog(this);
        if (dialog.isShowing()) return;
        dialog.setButtonText(R.string.CANCEL, R.string.CARRY_ON);
        dialog.setNegRedTheme(0, getResources().getColor(R.color.mycount_not_set));
        dialog.show(R.string.Clear_SDCARD_tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // AP path: P2PMgt starts the format, then the same two-minute timeout and 3 s poll
                // as the DP path are queued.
                if(isAPLive){
                    toastShow("SD_FORMAT", getString(R.string.format_progess));
                    P2PMgt.getInstance().formatSDCard();
                    handler.sendEmptyMessageDelayed(MSG_SDCARD_TIME_OUT,TIME_DELAY);
                    handler.sendEmptyMessageDelayed(MSG_GET_SDCARD_FORMAT_STATE,3000);
                    // The queued messages run later, so setting wipeState here still comes before
                    // them; the value 0 is what lets a timeout show the failure toast.
                    wipeState = 0;
                }else {
                    // An mData.net of 0 or -3 stops here with the RET_EUNONLINE_CID toast, and
                    // nothing is sent.
                    if (mData.net == 0 || mData.net == -3) {
                        ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.RET_EUNONLINE_CID));
                    } else {
                        if(!MyApp.getIsLogin()){
                            dismissProgressDialog();
                            // The toast is prefixed with MyApp.getMsgID() in the form "(-id)"; for
                            // example, an id of 5 gives "(-5)" followed by the no-network text.
                            ToastUtil.showFailToast(SdCardInfoActivity.this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                            return;
                        }
                        toastShow("SD_FORMAT", getString(R.string.format_progess));
                        // Requests DP 1033 for the format; the outcome is then polled as DP 1017.
                        get20224DP(1033);
                        handler.sendEmptyMessageDelayed(MSG_SDCARD_TIME_OUT,TIME_DELAY);
                        handler.sendEmptyMessageDelayed(MSG_GET_SDCARD_FORMAT_STATE,3000);
                        wipeState = 0;
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void handleMsgpackMsg(int ret, MsgHeader header) {
        super.handleMsgpackMsg(ret, header);
        int msgType = header.msgId;
    }


    /**
     * Sends a get for a single DP id to mData.cid through DPManager; mData must be non-null, and
     * init sets it from the CIDINFO extra or, in AP mode, from P2PMgt.apDevice.
     */
    public void get20224DP(int dpid) {
        Log.e(TAG,"qwe....get20224DP()...dpid="+dpid);
        DPManager.get().forwordDPByGet(mData.cid, new int[]{
                dpid
        });
    }

    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        // Only header id 20225 is handled; within it, entries with id 1022 carry SD status and
        // entries with id 1017 carry format state, both as UTF-8 text whose JSON starts at the
        // first "{".
        switch (mHeader.mId){
            case 20225: {
                MsgForwardDP msgForwardDP = MsgPackUtils.unpackNoThrow(mHeader.source, MsgForwardDP.class);
                if(msgForwardDP.list != null){
                    for(DP.DPMsg dp:msgForwardDP.list){
                        try {
                            if(dp.id == 1022){
                                String dpvalue = new String(dp.value, "UTF-8");
                                // Text before the first brace is dropped before Gson parses the
                                // rest.
                                String param = dpvalue.substring(dpvalue.indexOf("{"));
                                Log.e(TAG,"qwe...onDpCallback()...msg.id="+dp.id+" data="+param);
                                SdStatusEnter response = new Gson().fromJson(param, SdStatusEnter.class);
                                // Any 1022 entry ends loading, whatever its sdstatus: the dialog
                                // closes and the two-minute info timeout is cancelled.
                                dismissProgressDialog();
                                handler.removeMessages(MSG_GET_SDCARD_INFO_TIME_OUT);
                                // sdstatus 1 fills the capacity views with the same arithmetic as
                                // init, 3 requests DP 1023 again after 200 ms, and other values
                                // leave the views unchanged.
                                switch (response.getSdstatus()) {
                                    case 1: {
                                        SdStatusEnter sdInfo = new Gson().fromJson(param, SdStatusEnter.class);
                                        long total = sdInfo.getTotal();
                                        long used = sdInfo.getTotal() - sdInfo.getFree();
                                        if (total == 0) {
                                            tvUsed.setText("0GB");
                                            tvFree.setText("0GB");
                                            complay_view.setProgress(0);
                                            tv_remaining_space.setText("0%");
                                            // Leaves the switch so that the division below is
                                            // never reached with a total of 0.
                                            break;
                                        }
                                        tvUsed.setText(new DecimalFormat("#0.00").format((float) used / Utils.getGBUnit()) + "GB");
                                        tvFree.setText(new DecimalFormat("#0.00").format((total - (float) used) / Utils.getGBUnit()) + "GB");
                                        complay_view.setProgress((int) (used * 100 / total));
                                        tv_remaining_space.setText((int) ((total - used) * 100 / total) + "%");
                                    }
                                    break;
                                    case  3: {
                                        //SD卡正在格式化，延迟查询
                                        handler.removeMessages(MSG_SDCARD_INFO_REQ);
                                        handler.sendEmptyMessageDelayed(MSG_SDCARD_INFO_REQ,200);
                                    }
                                    break;

                                }
                            }else if(dp.id == 1017){
                                String dpvalue = new String(dp.value, "UTF-8");
                                String param = dpvalue.substring(dpvalue.indexOf("{"));
                                Log.e(TAG,"qwe...onDpCallback()...msg.id="+dp.id+" data="+param);
                                SdFormatEnter formatEnter = new Gson().fromJson(param, SdFormatEnter.class);
                                // Values 0 and 2 end the 3 s poll through the handler; other
                                // values leave it running. Success asks for the figures again.
                                switch (formatEnter.getSdformat()){
                                    case 0: {
                                        //格式化成功
                                        handler.sendEmptyMessage(MSG_GET_SDCARD_FORMAT_SUCCESS_STATE);
                                        get20224DP(1023);
                                    }
                                    break;
                                    case 2: {
                                        //格式化失败
                                        handler.sendEmptyMessage(MSG_GET_SDCARD_FORMAT_FAIL_STATE);
                                    }
                                    break;

                                }

                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            break;
        }

    }

    /**
     * Registered for CONNECTIVITY_ACTION in onStart and unregistered in onStop.
     */
    private class SimpleBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //实现监听网络的代码
            int state = NetUtils.getJfgNetType(context);
            // With a network present, the card figures are requested again after 200 ms;
            // removeMessages first collapses a burst of broadcasts into one request.
            if (state != 0) {
                handler.removeMessages(MSG_SDCARD_INFO_REQ);
                handler.sendEmptyMessageDelayed(MSG_SDCARD_INFO_REQ, 200);
            }
            // The button refresh waits 2000 ms, and each new broadcast restarts the wait, so only
            // the last change in that window updates the row.
            handler.removeMessages(MSG_UPDATE_BTN_STATE);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_BTN_STATE, 2000);
        }
    }
}
