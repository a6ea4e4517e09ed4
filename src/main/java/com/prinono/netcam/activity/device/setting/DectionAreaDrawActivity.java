/*
 * Lets the user drag and resize the motion-detection rectangle over the camera's last picture and
 * save it. init registers for replies, sizes the picture frame, shows any picture held in memory
 * for the device, switches to landscape full screen and sends request 1042. The 1042 reply places
 * the DragScaleView at the stored rectangle. Save sends 1043 with the rectangle and the enable
 * value passed in by the caller, then closes; Cancel closes without sending.
 */
package com.prinono.netcam.activity.device.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.util.LruCacheUtils;
import com.prinono.netcam.view.DragScaleView;

import org.json.JSONObject;

public class DectionAreaDrawActivity extends BaseSessionActivity implements DPManager.DPCallback {


    @BindView(R.id.layBg)
    FrameLayout layBg;
    @BindView(R.id.imgV)
    ImageView imgV;
    @BindView(R.id.dragView)
    DragScaleView dragView;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_save)
    TextView tvSave;
    private String cid;
    /**
     * Switch state from the intent, 0 when absent; sent back unchanged with the area so that
     * saving does not alter it.
     */
    private int enable;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_dection_area_draw;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }

    @Override
    protected void init() {
        DPManager.get().addDpCallback(this);
        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");
        enable = intent.getIntExtra("enable", 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // The frame is a quarter wider than the screen width read here, at 16:9; e.g. widthPixels
        // 1080 gives 1350 by 759 (1350*9/16 = 759.375, truncated). The width is measured before
        // the landscape request below.
        w += w / 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w * 9 / 16);
        layBg.setLayoutParams(layoutParams);
        // A picture is shown only when isExit returns a non-empty string for this cid; otherwise
        // imgV keeps its layout content.
        if (!TextUtils.isEmpty(LruCacheUtils.isExit(cid))) {
            Bitmap bitmap = LruCacheUtils.getPicFromMemory(cid);
            imgV.setImageBitmap(bitmap);
        }
        setHorizontalStyle(false);
        getDection();
    }

    private void setHorizontalStyle(boolean full) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @OnClick(R.id.tv_cancel)
    void onCancel() {
        finish();
    }


    @OnClick(R.id.tv_save)
    void onSave() {
        setDection();
        // finish follows the send at once; no 1043 reply is waited for.
        finish();
    }

    private void getDection() {
        try {
            set20224DP(1042, new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setDection() {
        try {
            JSONObject enter = new JSONObject();
            // getLocation supplies x, y, w and h at indexes 0 to 3, as DragScaleView reports them.
            int[] location = dragView.getLocation();
            enter.put("enable", enable);
            enter.put("x", location[0]);
            enter.put("y", location[1]);
            enter.put("w", location[2]);
            enter.put("h", location[3]);
            set20224DP(1043, enter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
                                // Keeps the text from the first brace on; a missing brace or key
                                // makes this throw, and the empty catch leaves the rectangle where
                                // it is.
                                value = value.substring(value.indexOf("{"));
                                JSONObject jsonObject = new JSONObject(value);
                                int x = jsonObject.getInt("x");
                                int y = jsonObject.getInt("y");
                                int w = jsonObject.getInt("w");
                                int h = jsonObject.getInt("h");
                                // The four values are locals captured by the Runnable and are
                                // applied to dragView 500 ms later on its message queue.
                                dragView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dragView.setLocation(x, y, w, h);
                                    }
                                }, 500);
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
