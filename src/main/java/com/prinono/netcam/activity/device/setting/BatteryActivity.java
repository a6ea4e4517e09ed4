/*
 * Shows a camera's battery state: charging source, charge percent, current and voltage. init reads
 * the device id, registers with DPManager, requests datapoint 1027 and queues a single 2-second
 * retry through WeakHandler, then fills the text views from the copy cached earlier. onDpCallback
 * handles each 20225 reply from the same device: it parses the JSON part of the 1027 entry, caches
 * it, redraws the views and cancels the pending retry. The callback stays registered until
 * onDestroy.
 */
package com.prinono.netcam.activity.device.setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.CacheUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dp.bean.LuBatteryEnter;
import com.ys.module.titlebar.TitleBar;

import java.lang.ref.WeakReference;

/**
 * 电池信息
 */
public class BatteryActivity extends BaseSessionActivity implements DPManager.DPCallback {

    /**
     * Device id from the launching intent; every request targets it, and replies whose caller
     * differs are ignored.
     */
    private String cid;

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    @BindView(R.id.tv1)
    TextView tv1;

    @BindView(R.id.tv2)
    TextView tv2;

    @BindView(R.id.tv3)
    TextView tv3;

    @BindView(R.id.tv4)
    TextView tv4;

    @BindView(R.id.layCurrent)
    View layCurrent;

    @BindView(R.id.layVoltage)
    View layVoltage;
    /**
     * Drives the one delayed re-request; message 0 is queued in init and removed when a 1027 reply
     * arrives.
     */
    private WeakHandler handler;
    /**
     * Value of the intent's "os" extra, 0 when absent; only 14 and 15 change the layout.
     */
    private int os;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_battery;
    }

    @Override
    protected void init() {
        cid = getIntent().getStringExtra("cid");
        os = getIntent().getIntExtra("os", 0);
        // Registered before the request below is sent, so its reply can reach onDpCallback.
        DPManager.get().addDpCallback(this);
        tb_title.setTitle(R.string.battery_tips);
        handler = new WeakHandler(this);

        DPManager.get().forwordDPByGet(cid, new int[]{1027});
        // If no 1027 reply has arrived within 2 seconds, handleMessage sends the request once
        // more; it does not queue itself again.
        handler.sendEmptyMessageDelayed(0, 2 * 1000);

        // For these two values the current and voltage rows are hidden, while tv3 and tv4 are
        // still filled below.
        if (os == 14 || os == 15) {
            layCurrent.setVisibility(View.GONE);
            layVoltage.setVisibility(View.GONE);
        }


        // Shows the last reply cached by onDpCallback under the same key before the fresh one
        // arrives; on the first opening there is none yet.
        LuBatteryEnter batteryEnter = (LuBatteryEnter) CacheUtil.readObject(cid + "DP20224_1027");
        if (batteryEnter == null) return;
        // USB charging wins over solar when both flags are 1; with neither set the third label is
        // shown.
        if (batteryEnter.getUsbChg() == 1) {
            tv1.setText(getString(R.string.battery_tips6));
        } else if (batteryEnter.getSolorChg() == 1) {
            tv1.setText(getString(R.string.battery_tips7));
        } else {
            tv1.setText(getString(R.string.battery_tips5));
        }
        tv2.setText(batteryEnter.getBatInfo() + "%");
        // Sign and magnitude are written separately: a current of -120 gives "-120mA", 350 gives
        // "+350mA".
        tv3.setText((batteryEnter.getCurrent() > 0 ? "+" : "-") + Math.abs(batteryEnter.getCurrent()) + "mA");
        tv4.setText(batteryEnter.getBatVoltage() + "mV");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }

    /**
     * Wraps the JSON text as a datapoint with the given id and the current time, encoded with the
     * platform default charset, and forwards it to the device with the action built from (0, 1,
     * 2).
     */
    public void set20224DP(int id, String content) {
        DP.DPMsg msg = new DP.DPMsg(id, System.currentTimeMillis(), content.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(cid, action, msg);
    }

    @Override
    public void onDpCallback(DP.MHeader header) {
        // Only 20225 messages carrying a list and sent by this device are read; each entry has its
        // own try, so one bad entry does not stop the rest.
        if (header.mId == 20225) {
            MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
            if (forwardDP.list != null) {
                if (header.caller.equals(cid)) {
                    for (DP.DPMsg dpMsg : forwardDP.list) {
                        try {
                            String value = new String(dpMsg.value, "UTF-8");
                            // Drops any bytes before the first brace so Gson sees only the JSON,
                            // e.g. ..{"a":1} becomes {"a":1}; with no brace, substring(-1) throws
                            // and the catch logs it.
                            value = value.substring(value.indexOf("{"));
                            if (dpMsg.id == 1027) {
                                Log.e(TAG, "qwe....获取到了电池信息 data=" + value);

                                LuBatteryEnter batteryEnter = new Gson().fromJson(value, LuBatteryEnter.class);
                                // Saved under the key init reads, so the next opening shows these
                                // values at once.
                                CacheUtil.saveObject(batteryEnter, cid + "DP20224_1027");
                                Log.e(TAG, "qwe...batteryEnter=" + batteryEnter.toString());
                                if (batteryEnter.getUsbChg() == 1) {
                                    tv1.setText(getString(R.string.battery_tips6));
                                } else if (batteryEnter.getSolorChg() == 1) {
                                    tv1.setText(getString(R.string.battery_tips7));
                                } else {
                                    tv1.setText(getString(R.string.battery_tips5));
                                }
                                tv2.setText(batteryEnter.getBatInfo() + "%");
                                tv3.setText((batteryEnter.getCurrent() > 0 ? "+" : "-") + Math.abs(batteryEnter.getCurrent()) + "mA");
                                tv4.setText(batteryEnter.getBatVoltage() + "mV");
                                // Cancels the retry queued in init; a reply arriving after the
                                // retry has fired simply redraws again.
                                handler.removeMessages(0);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "qwe...err=" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the delayed message from init by sending the 1027 request again, reading cid from
     * the enclosing activity.
     */
    private class WeakHandler extends Handler {
        private WeakReference<BatteryActivity> weak;

        WeakHandler(BatteryActivity activity) {
            super();
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without requesting when the weak reference has been cleared.
            BatteryActivity activity = weak.get();
            if (activity == null) {
                return;
            }
            Log.e(TAG, "qwe....获取到了电池信息");
            DPManager.get().forwordDPByGet(cid, new int[]{1027});
        }
    }
}
