/*
 * Lets the user switch motion detection on or off for one camera and opens the screen for drawing
 * the detection area. On start it registers for datapoint replies and sends request 1042 with an
 * empty JSON object; the 1042 reply fills the stored area and the switch state. Tapping the switch
 * flips it and sends 1043 with only the new enable value, and tapping the area row passes cid and
 * the current enable value to DectionAreaDrawActivity. The callback is removed in onDestroy.
 */
package com.prinono.netcam.activity.device.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.titlebar.TitleBar;

import org.json.JSONObject;

/**
 * 移动侦测区域
 */
public class DectionAreaActivity extends BaseSessionActivity implements DPManager.DPCallback {

    private String cid;
    /**
     * Last area received in a 1042 reply; these four fields are set only in onDpCallback.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * 1 when detection is on, 0 otherwise; kept in step with the switch's selected state and
     * handed to the draw screen.
     */
    private int enable;

    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.iv_sw)
    ImageView iv_sw;
    @BindView(R.id.layArea)
    LinearLayout layArea;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_dection_area;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }

    @Override
    protected void init() {
        tb_title.setTitle(R.string.detect_area);
        // Registered before the 1042 request goes out, so its reply is not missed.
        DPManager.get().addDpCallback(this);
        cid = getIntent().getStringExtra("cid");
        getDection();
    }

    /**
     * Forces full screen and landscape orientation, reversed when full is true.
     */
    private void setHorizontalStyle(boolean full) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @OnClick(R.id.iv_sw)
    void onSwitch() {
        // The selected state is flipped first and enable is derived from it, e.g. off to on gives
        // enable 1 and sends {"enable":1}.
        iv_sw.setSelected(!iv_sw.isSelected());
        enable = iv_sw.isSelected() ? 1 : 0;
        setDection();
    }

    @OnClick(R.id.layArea)
    void onLayArea() {
        // The draw screen requests the area itself and saves it with this switch state.
        Intent intent = new Intent(this, DectionAreaDrawActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("enable", enable);
        startActivity(intent);
    }

    /**
     * 获取区域
     */
    private void getDection() {
        try {
            // The request carries an empty JSON object; the answer comes back through onDpCallback
            // with id 1042.
            set20224DP(1042, new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置
     */
    private void setDection() {
        try {
            JSONObject enter = new JSONObject();
            // Only the switch state is sent here; the area values are not included.
            enter.put("enable", enable);
            set20224DP(1043, enter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSON text as a datapoint with the given id and current time, in the platform
     * default charset, and forwards it to cid with the action built from (0, 1, 2).
     */
    public void set20224DP(int id, String content) {
        DP.DPMsg msg = new DP.DPMsg(id, System.currentTimeMillis(), content.getBytes());
        byte action = MsgForwardDP.getAction(0, 1, 2);
        DPManager.get().forwordDP(cid, action, msg);
    }

    @Override
    public void onDpCallback(DP.MHeader header) {
        if (header.mId == 20225) {
            MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgForwardDP.class);
            if (forwardDP.list != null) {
                if (header.caller.equals(cid)) {
                    for (DP.DPMsg dpMsg : forwardDP.list) {
                        try {
                            if (dpMsg.id == 1042) {
                                String value = new String(dpMsg.value, "UTF-8");
                                // Keeps the text from the first brace on; a reply with no brace,
                                // or lacking one of the five keys, throws, the empty catch drops
                                // it, and the fields keep their previous values.
                                value = value.substring(value.indexOf("{"));
                                JSONObject jsonObject = new JSONObject(value);
                                x = jsonObject.getInt("x");
                                y = jsonObject.getInt("y");
                                w = jsonObject.getInt("w");
                                h = jsonObject.getInt("h");
                                enable = jsonObject.getInt("enable");
                                // The switch is updated through post, so the change runs on the
                                // view's message queue, while the fields above are set directly.
                                iv_sw.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_sw.setSelected(enable == 1);
                                    }
                                });
                            } else if (dpMsg.id == 1043) {
                                String value = new String(dpMsg.value, "UTF-8");
                                value = value.substring(value.indexOf("{"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
