/*
 * Shows a QR code for the camera to scan, carrying the Wi-Fi SSID, password, a random code issued
 * by the server and a region flag. On creation it asks the host BindDeviceActivity for a random
 * code and arms a 30-second timeout. When updateQRcode is called with that code, it cancels the
 * timeout, draws the image and schedules a new request after Constants.QRcode_validate_time. No
 * network, a timeout or a failed encode blanks the image and disables confirm. Confirm rewinds the
 * shared BinderContext to its SetWifiState and runs that state through the BinderHandler.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.telberix.agreement.Constants;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.addDevice.bean.DevType;
import com.prinono.netcam.bind.BinderContext;
import com.prinono.netcam.bind.SetWifiState;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrcodeFragment extends BaseAddDeviceFragment implements View.OnClickListener {
    private static final String TAG = "ScanQrcodeFragment";
    private ImageView ivQrcodeImg;
    private TextView tvNeedHelp;
    private Button btnConfirm;
    private TextView tvRefreshTips;
    ConstraintLayout layout_qrcode;
    private String wifissid = null;
    private String password = null;
    private String random;
    private BinderHandler binderHandler;
    private Bitmap bitmap;
    private int originBrige;
    private String cid;
    private DevType devType;

    /**
     * Message 0 is the request timeout. The same handler also runs the refresh posted by
     * updateQRcode, so removeCallbacksAndMessages(null) cancels both.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                reportTimeout();
            }
        }
    };

    /**
     * Without devType the "dev_serise" key is absent, so getParcelable in onCreate yields null.
     */
    public static ScanQrcodeFragment getInstance(String ssid, String pwd,String cid) {
        ScanQrcodeFragment scanQrcodeFragment = new ScanQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("password", pwd);
        bundle.putString("cid", cid);
        scanQrcodeFragment.setArguments(bundle);
        return scanQrcodeFragment;
    }

    public static ScanQrcodeFragment getInstance(String ssid, String pwd,String cid, DevType devType) {
        ScanQrcodeFragment scanQrcodeFragment = new ScanQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("password", pwd);
        bundle.putString("cid", cid);
        bundle.putParcelable("dev_serise",devType);
        scanQrcodeFragment.setArguments(bundle);
        return scanQrcodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();//从activity传过来的Bundle
        if (bundle != null) {
            wifissid = bundle.getString("ssid");
            password = bundle.getString("password");
            cid = bundle.getString("cid");
            devType = bundle.getParcelable("dev_serise");
            Log.e(TAG, "qwe....wifissid="+wifissid+" cid="+cid+" devType="+devType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载fragment的layout
        View view = inflater.inflate(R.layout.fragment_binddev_show_qrcode, container, false);
        ivQrcodeImg = view.findViewById(R.id.iv_qrcode);
        tvNeedHelp = view.findViewById(R.id.tv_need_help);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tvRefreshTips = view.findViewById(R.id.tv_refresh_tips);
        layout_qrcode = view.findViewById(R.id.layout_qrcode);

        tvNeedHelp.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvRefreshTips.setOnClickListener(this);

        // Tag 0 means no code has been drawn since the last manual refresh, and
        // createBitmapSettoImg sets it to 1. showInvalidateORCreatfails reads the tag to choose
        // between the generation-failed text (0) and the expired text (1).
        ivQrcodeImg.setTag(0);

        // Runs after the views are found, because reportRandom may call
        // showInvalidateORCreatfails, which writes to them.
        init();

        setImg();

        return view;
    }

    /**
     * Makes the QR container a square as wide as the display, for example 1080x1080 on a screen
     * 1080 pixels wide.
     */
    private void setImg() {
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = layout_qrcode.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        layout_qrcode.setLayoutParams(layoutParams);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MtaManager.trackCustomEvent(getContext(), "Add_Device_Use_QR");

        // Only for a BindDeviceActivity host whose device type id is 5 does confirm show BLINKING.
        // The help link is then hidden but keeps its space.
        if (getActivity() instanceof BindDeviceActivity) {
            if (((BindDeviceActivity) getActivity()).devType.getTypeId() != 13) {
                if (((BindDeviceActivity) getActivity()).devType.getTypeId() == 5) {
                    btnConfirm.setText(R.string.BLINKING);
                    tvNeedHelp.setVisibility(View.INVISIBLE);//不可见，但是占位
                }
            }
        }

    }

    /**
     * 初始化信息
     */
    public void init() {
        // Requests the first random code, reads the system brightness, then sets the window to
        // 204/255, which is 0.8.
        reportRandom();

        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                originBrige = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        changeAppBrightness(204);

    }


    /**
     * 请求随机数
     */
    private void reportRandom() {
        // Without a network it shows the unusable state at once and arms no timeout.
        if (!NetUtil.isNetworkAvailable(getContext())) {
            showInvalidateORCreatfails();
            return;
        }

        // Only a BindDeviceActivity host can issue the request; with any other host nothing is
        // requested or timed, and the current image stays.
        if (getContext() instanceof BindDeviceActivity) {
            ((BindDeviceActivity) getContext()).httpRequest(cid);
            // If updateQRcode is not called within 30000 ms, message 0 triggers reportTimeout.
            handler.sendEmptyMessageDelayed(0, 30000);
        }
    }

    /**
     * Closes the host's progress dialog if it is still showing, then marks the code unusable.
     */
    public void reportTimeout() {
        if (getActivity() instanceof BindDeviceActivity) {
            if (((BindDeviceActivity) getActivity()).mProgressDialog.isShow()) {
                ((BindDeviceActivity) getActivity()).mProgressDialog.dismissDialog();
            }
        }
        showInvalidateORCreatfails();
        handler.removeCallbacksAndMessages(0);
    }


    /**
     * 根据randcid更新二维码
     *
     * @param cid
     */
    public void updateQRcode(String cid) {
        Log.d(TAG, "qwe..updateQRcode() 上报随机数：" + cid);
        // Cancels the pending timeout and any earlier refresh before drawing, so at most one
        // refresh cycle waits at a time.
        handler.removeCallbacksAndMessages(null);
        random = cid;
        createBitmapSettoImg(cid);
        // When the validity period ends, a new code is requested and the cycle of request,
        // updateQRcode and redraw repeats.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                reportRandom();
            }
        }, Constants.QRcode_validate_time);
    }

    /**
     * Builds JSON with the keys S (SSID), P (password), C (random code) and Z. Z is 0 when the
     * stored area code is "CN" and 1 for anything else, including null, e.g.
     * {"S":"home","P":"pw","C":"123","Z":0}. A null SSID or password drops that key, since
     * org.json's put removes a mapping for a null value.
     */
    private void createBitmapSettoImg(String cid) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("S",wifissid);
            jso.put("P",password);
            jso.put("C",cid);
            jso.put("Z","CN".equals(PreferenceUtil.getAreaCode())? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.bitmap = QrcodeUtil.createZxingqrCode(jso.toString());
        // On success confirm is enabled again at full opacity and the refresh tip is hidden; a
        // null bitmap shows the failure state instead.
        if (bitmap != null) {
            ivQrcodeImg.setImageBitmap(bitmap);
            ivQrcodeImg.setTag(1);

            btnConfirm.setAlpha(1.0f);  //不透明
            btnConfirm.setEnabled(true);

            tvRefreshTips.setVisibility(View.GONE);
        } else {
            showInvalidateORCreatfails();
        }
    }

    /**
     * 显示不可用界面
     */
    public void showInvalidateORCreatfails() {
        // Replaces the image with plain white so no stale code stays visible, then dims confirm to
        // 30% and disables it.
        ivQrcodeImg.setImageDrawable(new ColorDrawable(Color.WHITE));

        tvRefreshTips.setVisibility(View.VISIBLE);
        tvRefreshTips.setText((int) ivQrcodeImg.getTag() == 0 ? R.string.QR_GENERATE_FAIL : R.string.QR_EXPIRED);

        btnConfirm.setAlpha(0.3f);//透明度
        btnConfirm.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_need_help:
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrlOpenFolder(getContext(), "#sf")));
                break;
            case R.id.btn_confirm:
                next(true);
                break;
            case R.id.tv_refresh_tips:
                // Resetting the tag means a failure on this retry reads as a generation failure,
                // not as expiry.
                ivQrcodeImg.setTag(0);
                reportRandom();
                break;
        }


    }

    /**
     * Removes states from the shared BinderContext until the current one is a SetWifiState, then
     * runs it with the cid; does nothing without a BinderHandler. The context must hold a
     * SetWifiState, as the loop ends only on one.
     */
    private void next(boolean isClick) {

        if (binderHandler != null) {
            BinderContext binderContext = binderHandler.getBinderContext();
            while (!(binderContext.getCurrentState() instanceof SetWifiState)) {
                binderContext.removeState(binderContext.getCurrentState());
            }
            Log.e(TAG, "qwe...onClick: "+binderContext.getCurrentState()+" cid="+cid);
            binderHandler.onDoAction(binderContext.getCurrentState(), cid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending refreshes and timeouts so nothing runs after destroy, then frees the
        // bitmap and hands the brightness back to the system.
        handler.removeCallbacksAndMessages(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        changeAppBrightness(-1);
    }

    /**
     * @param brightness ==-1 为系统默认
     */
    private void changeAppBrightness(int brightness) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 returns control to the system via BRIGHTNESS_OVERRIDE_NONE. Other values are divided
        // by 255, e.g. 255 gives 1.0 and 128 about 0.502. Any other negative value becomes 1/255.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness < 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }


    /**
     * Must be set before confirm is tapped, otherwise next() does nothing.
     */
    public void setBinderHandler(BinderHandler binderHandler) {
        this.binderHandler = binderHandler;
    }
}
