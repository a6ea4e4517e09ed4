/*
 * Shows and changes a device's PIR enable switch and sensitivity level. init looks up the device
 * from the "CIDINFO" extra; in AP mode it takes the AP device instead and fills the screen from
 * the AP settings. In both modes it then registers for DP callbacks and requests DP 1029, whose
 * reply onDpCallback parses into setPirInfo. Changes from the switch or from the
 * SingleSelectActivity picker go through setStatus. In AP mode setStatus calls pirMode on the P2P
 * manager; otherwise it sends JSON on DP 1028. The device counts sensitivity from 1, while the
 * screen uses a 0-based index into pirSensorList.
 */
package com.prinono.netcam.activity.device.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.drabeto.P2PMgt;
import com.telberix.agreement.contants.ClientConstants;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.SingleSelectActivity;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dp.bean.LuLiteosPIREnter;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.UnsupportedEncodingException;

public class LuLiteosPIRSettingActivity extends BaseSessionActivity implements DPManager.DPCallback {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.iv_pir_enable)
    ImageView iv_pir_enable;
    @BindView(R.id.ly_pir_sensor)
    YscocoItemRelativiLayout ly_pir_sensor;

    private boolean isAPLive;
    private MsgCidData dev;
    Context ctx;
    /**
     * Static, and rebuilt from string resources in every init. setPirInfo and changeSensor index
     * into it, so it must be filled before either one runs.
     */
    public static String[] pirSensorList;

    /**
     * A 0-based index into pirSensorList, where 0 is low and 1 is high.
     */
    int pirSensor = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_liteos_pir_setting;
    }

    @Override
    protected void init() {
        isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        ctx = this;
        // This must come before the setPirInfo call in the AP branch, which reads the list.
        pirSensorList = new String[]{getString(R.string.SENSITIVI_LOW), getString(R.string.SENSITIVI_HIGHT)};
        tb_title.setTitle(R.string.liteos_pir_title);
        String cidData = getIntent().getStringExtra("CIDINFO");
        // In AP mode this lookup is replaced straight away by the AP device.
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cidData);
        if (isAPLive) {
            dev = P2PMgt.apDevice;
            LuLiteosPIREnter enter = new LuLiteosPIREnter();
            enter.setPirEnable(P2PMgt.getInstance().apSetting.pirenable);
            enter.setSensor(P2PMgt.getInstance().apSetting.pirlevel);
            setPirInfo(enter);
        }
        // If no device is found, the activity finishes without registering or requesting DPs, and
        // the placeholder keeps dev non-null.
        if (dev == null) {
            dev = new MsgCidData();
            this.finish();
            return;
        }
        DPManager.get().addDpCallback(this);
        get20224DP(1029);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        DP.DPMsg dp = new DP.DPMsg(id, System.currentTimeMillis(), obj.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(dev.cid, action, dp);
    }

    private void setStatus() {
        LuLiteosPIREnter enter = new LuLiteosPIREnter();
        enter.setPirEnable(iv_pir_enable.isSelected() ? 1 : 0);
        // Converts the 0-based index to the device's 1-based level, so index 1 (high) sends 2.
        enter.setSensor(pirSensor + 1);
        if (isAPLive) {
            // In AP mode the values go straight to the P2P manager instead of the DP channel.
            P2PMgt.getInstance().pirMode(enter.getPirEnable(), enter.getSensor());
        } else {
            String msg = new Gson().toJson(enter);
            set20224DP(1028, msg);
        }
    }

    private void setPirInfo(LuLiteosPIREnter enter) {
        iv_pir_enable.setSelected(enter.getPirEnable() == 1);
        // Level 2 becomes index 1. A level outside the list, such as 0 or 3, falls back to index 0
        // (low).
        int index = enter.getSensor() - 1;
        pirSensor = index;
        if(pirSensor< 0 || pirSensor >= pirSensorList.length)
            pirSensor = 0;
        ly_pir_sensor.setRightText(pirSensorList[pirSensor]);
    }

    @OnClick({R.id.iv_pir_enable, R.id.ly_pir_sensor})
    void click(View view) {
        switch (view.getId()) {
            case R.id.iv_pir_enable:
                iv_pir_enable.setSelected(!iv_pir_enable.isSelected());
                setStatus();
                break;
            case R.id.ly_pir_sensor:
                // Opens the picker with the current index selected. Its answer returns under
                // request code 16 in onActivityResult.
                startActivityForResult(new Intent(ctx, SingleSelectActivity.class)
                        .putExtra(ClientConstants.SELECT_INDEX, pirSensor)
                        .putExtra("type", "pir_sensitivity"), 16);
                break;
        }
    }

    private void changeSensor(int index) {
        // Choosing the level that is already set sends nothing.
        if (index == pirSensor) {
            return;
        }
        // The index must lie within pirSensorList.
        pirSensor = index;
        ly_pir_sensor.setRightText(pirSensorList[pirSensor]);
        setStatus();
    }

    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        LogUtils.e(mHeader.toString());
        if (mHeader.mId == 20225) {
            MsgForwardDP dp20224 = MsgPackUtils.unpackNoThrow(mHeader.source, MsgForwardDP.class);
            if (dp20224.list != null) {
                for (DP.DPMsg dpMsg : dp20224.list) {
                    try {
                        // Only DP 1029 entries are parsed; other ids in the list are ignored.
                        if (dpMsg.id == 1029L) {
                            String msg = new String(dpMsg.value, "UTF-8");
                            // Text before the first brace is dropped, so "ab{...}" is parsed from
                            // index 2. An entry with no brace is skipped.
                            int indexOfheader = msg.indexOf("{");
                            if (indexOfheader < 0)
                                continue;
                            String msg2 = msg.substring(indexOfheader);

                            LuLiteosPIREnter enter = new Gson().fromJson(msg2, LuLiteosPIREnter.class);
                            setPirInfo(enter);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only when the result is not OK and the request code is not 7, so a
        // cancelled picker (code 16) changes nothing.
        if (resultCode != Activity.RESULT_OK && requestCode != 7)
            return;
        switch (requestCode) {
            case 16://change sensor
                // If the extra is missing, the default is the current index, which changeSensor
                // then ignores.
                int sensorResult = data.getIntExtra(ClientConstants.SELECT_INDEX, pirSensor);
                changeSensor(sensorResult);
                break;
        }
    }
}
