/*
 * Shows and changes a device's RF433 setting over the DP forwarding channel. init picks the
 * device: in AP mode it takes the AP connection's device, otherwise it looks one up from the
 * "CIDINFO" extra. Only in the second case does it register for DP callbacks and request DP 1031.
 * Replies reach onDpCallback, which parses their JSON body and fills the switch and the state row
 * through set433Info. Tapping the switch flips it and sends the new value as JSON on DP 1030.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dp.bean.LuRF433Enter;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.UnsupportedEncodingException;

public class Lu433SettingActivity extends BaseSessionActivity implements DPManager.DPCallback {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.iv_rf433_enable)
    ImageView iv_rf433_enable;
    @BindView(R.id.ly_rf433_state)
    YscocoItemRelativiLayout ly_rf433_state;

    private boolean isAPLive;
    private MsgCidData dev;

    int pirSensor = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_433_setting;
    }

    @Override
    protected void init() {
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        tb_title.setTitle(R.string.rf_433_title);
        // The state row stays hidden, although set433Info still writes its text.
        ly_rf433_state.setVisibility(View.GONE);
        if (isAPLive) {
            dev = P2PMgt.getInstance().apDevice;
        } else {
            String cidData = getIntent().getStringExtra("CIDINFO");
            dev = JFGDevices.getInstance().getDeviceInfoByCid(cidData);
            // For an unknown CID, an empty placeholder keeps dev non-null while the activity
            // finishes.
            if (dev == null) {
                dev = new MsgCidData();
                this.finish();
            }
            DPManager.get().addDpCallback(this);
            get20224DP(1031);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops replies from reaching an activity that has been destroyed.
        DPManager.get().removeDpCallback(this);
    }

    /**
     * Requests the value of the given DP id from the device.
     */
    public void get20224DP(int id) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{id});
    }

    /**
     * Sends the given value for the given DP id to the device.
     */
    public void set20224DP(int id, String obj) {
        // The payload is the JSON string's bytes in the platform default charset, stamped with the
        // current time in milliseconds.
        DP.DPMsg dp = new DP.DPMsg(id, System.currentTimeMillis(), obj.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, action, dp);
    }

    private void setStatus() {
        LuRF433Enter enter = new LuRF433Enter();
        // The switch state maps to 1 when selected and 0 otherwise, so turning the switch on sends
        // an enable value of 1.
        enter.setRf433Enable(iv_rf433_enable.isSelected() ? 1 : 0);
        String msg = new Gson().toJson(enter);
        set20224DP(1030, msg);
    }

    private void set433Info(LuRF433Enter enter) {
        iv_rf433_enable.setSelected(enter.getRf433Enable() == 1);
        // The switch and the state text come from separate fields: the enable value and the config
        // value, where only 1 counts as on.
        ly_rf433_state.setRightText(enter.getConfig() == 1 ?  R.string.rf_433_state_on: R.string.rf_433_state_off);
    }

    @OnClick({R.id.iv_rf433_enable})
    void click(View view) {
        switch (view.getId()) {
            case R.id.iv_rf433_enable:
                // The switch is flipped before setStatus reads it, so the value sent is the new
                // state.
                iv_rf433_enable.setSelected(!iv_rf433_enable.isSelected());
                setStatus();
                break;
        }
    }

    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        LogUtils.e(mHeader.toString());
        // Only messages with id 20225 are parsed; all others are only logged.
        if (mHeader.mId == 20225) {
            MsgForwardDP dp20224 = MsgPackUtils.unpackNoThrow(mHeader.source, MsgForwardDP.class);
            if (dp20224.list != null) {
                for (DP.DPMsg dpMsg : dp20224.list) {
                    try {
                        if (dpMsg.id == 1031L) {
                            String msg = new String(dpMsg.value, "UTF-8");
                            // Text before the first brace is dropped before parsing. For a value
                            // such as "ab{...}", indexOf returns 2 and Gson reads from the brace.
                            // A value with no brace is skipped.
                            int indexOfheader = msg.indexOf("{");
                            if (indexOfheader < 0) {
                                continue;
                            }
                            String msg2 = msg.substring(indexOfheader);

                            LuRF433Enter enter = new Gson().fromJson(msg2, LuRF433Enter.class);
                            set433Info(enter);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
