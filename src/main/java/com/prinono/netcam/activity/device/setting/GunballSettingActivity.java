/*
 * Shows two toggles for the linked gun-ball options and keeps them in sync with the device through
 * data points. init requests point 1009, and onDpCallback turns the JSON reply into the toggle
 * states. Each tap flips one toggle, and setStatus writes both states as point 1010. The DP
 * callback added in init is removed in onDestroy.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dp.bean.GunballEnter;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.io.UnsupportedEncodingException;

/**
 * 枪球设置界面
 */
public class GunballSettingActivity extends BaseSessionActivity implements DPManager.DPCallback{


    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.iv_gunball_linkage)
    ImageView iv_gunball_linkage;
    @BindView(R.id.iv_gunball_track)
    ImageView iv_gunball_track;

    private MsgCidData dev;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_gunball_setting;
    }

    @Override
    protected void init() {
        tb_title.setTitle(R.string.gunball_setting_text);
        String cid = getIntent().getStringExtra("CIDINFO");
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        // An unknown cid leaves a blank MsgCidData in place, so the request below still has an
        // object to read while the screen finishes.
        if (dev == null) {
            dev = new MsgCidData();
            finish();
        }

        DPManager.get().addDpCallback(this);
        get20224DP(1009);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }

    public void get20224DP(int dpID) {
        DPManager.get().forwordDPByGet(dev.cid, new int[]{dpID});
    }

    public void set20224DP(int dpID, String value) {
        DP.DPMsg dpMsg = new DP.DPMsg(dpID,
                System.currentTimeMillis(), value.getBytes());
        byte seq = MsgForwardDP.getAction(0,1,2);
        DPManager.get().forwordDP(dev.cid, seq, dpMsg);
    }

    /**
     * Sends both flags together, with 1 for selected and 0 otherwise; for example, linkage
     * selected and track not selected give boltenable 1 and domeenable 0.
     */
    private void setStatus() {
        GunballEnter status=new GunballEnter();
        status.setBoltenable(iv_gunball_linkage.isSelected()?1:0);
        status.setDomeenable(iv_gunball_track.isSelected()?1:0);
        set20224DP(1010,new Gson().toJson(status));
    }
    private void setGunball(GunballEnter status) {
        iv_gunball_linkage.setSelected(status.getBoltenable()==1);
        iv_gunball_track.setSelected(status.getDomeenable()==1);
    }
    /**
     * Each view's selected state is the local copy of its setting. It flips before the write, so
     * the UI changes without waiting for a reply.
     */
    @OnClick({R.id.iv_gunball_linkage,
            R.id.iv_gunball_track})
    void click(View v) {
        switch (v.getId()) {
            case R.id.iv_gunball_linkage:
                iv_gunball_linkage.setSelected(!iv_gunball_linkage.isSelected());
                setStatus();
                break;
            case R.id.iv_gunball_track:
                iv_gunball_track.setSelected(!iv_gunball_track.isSelected());
                setStatus();
                break;
        }
    }

    /**
     * Only replies of type 20225 carrying id 1009 are used; their UTF-8 text is parsed from the
     * first brace onward into GunballEnter.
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
                            if (dpMsg.id == 1009) {
                                String substring = new String(dpMsg.value, "UTF-8");
                                int start = substring.indexOf("{");
                                // Values with no brace are skipped rather than parsed.
                                if (start < 0) continue;
                                String json = substring.substring(start);
                                GunballEnter status = new Gson().fromJson(json, GunballEnter.class);
                                setGunball(status);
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
