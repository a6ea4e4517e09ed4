/*
 * Binds a device by sending a bind request over the app's websocket connection, then turns the
 * reply into a success, failure or already-bound outcome on screen. init reads the cid and name
 * extras, starts the progress animation and calls bandle. bandle arms a three-minute timeout on
 * myHandler and sends the request. handleMsg maps the ret code of the 1017 response to a state for
 * setState, which updates the UI on the main thread. The pending timeout on myHandler is shared
 * state: each new bandle call, a success, the already-bound dialog and back navigation all clear
 * it.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.PlayerMsgpackMsg;
import com.telberix.agreement.msgpack.request.MsgBindCidReq;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.msgpack.response.BindingDevRsp;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.MyService;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;

import java.util.TimeZone;

public class ApOneStepActivity extends BaseSessionActivity {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.rl_add_device_fail)
    View rl_add_device_fail;
    @BindView(R.id.rl_add_device)
    View rl_add_device;
    @BindView(R.id.tv_device_fail_reason)
    TextView tv_device_fail_reason;
    AnimationDrawable animationDrawable;
    String cid;
    String name;
    boolean isScanAdd = false;
    @BindView(R.id.iv_anim)
    ImageView iv_anim;

    /**
     * Packs the cid, display name and isScanAdd flag as extras that init reads back; a missing
     * name later falls back to a generated alias in bandle.
     */
    public static void startActivityForAP(Context context, String cid, String name, boolean isScanAdd) {
        Intent intent = new Intent(context, ApOneStepActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("name", name);
        intent.putExtra("isScanAdd", isScanAdd);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_ap_one_step;
    }

    @Override
    protected void init() {
        tb_title.setTitle(R.string.DEVICES_TITLE);
        cid = getIntent().getStringExtra("cid");
        name = getIntent().getStringExtra("name");
        isScanAdd = getIntent().getBooleanExtra("isScanAdd", false);
        startAnim();
        // The first attempt sends is_rebind 0; the retry button sends the same value.
        bandle(cid, 0);
    }

    @Override
    public void onBackPressed() {
        LogUtils.e("onBackPressed......");
        // Stops the frame animation and drops the pending timeout so setState(4) cannot run after
        // the screen is left.
        animationDrawable.stop();
        myHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    private void startAnim() {
        animationDrawable = (AnimationDrawable) iv_anim.getBackground();
        animationDrawable.start();
    }

    @OnClick(R.id.btn_try_again)
    void click(View v) {
        // Switches back to the progress panel before resending, so a later reply or timeout is
        // what decides the next panel shown.
        setShowStatus(false, getString(R.string.bandle_fail_text));
        bandle(cid, 0);
    }

    /**
     * 绑定设备
     *
     * @param cid       设备CID
     * @param is_rebind
     */
    void bandle(String cid, int is_rebind) {
        // Stores the cid so a retry and the phone-number screen opened after success both use the
        // same value.
        this.cid = cid;
        // Report a timeout (state 4) if no bind response arrives within 3 minutes
        myHandler.removeCallbacksAndMessages(null);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("setState(BindingState.MSG_DEVICE_BIND_FAILED_OVER_TIME)");
                setState(4, "");
            }
        }, 3 * 60 * 1000);
        MsgBindCidReq mMsgBindCidReq = new MsgBindCidReq(cid);
        // The timeout is already posted at this point, so an empty cid sends nothing and still
        // ends in the timeout failure after three minutes.
        if (TextUtils.isEmpty(cid)) {
            LogUtils.e("bindCid is empty");
            return;
        }
        mMsgBindCidReq.cid = cid;
        mMsgBindCidReq.is_rebind = is_rebind;
        mMsgBindCidReq.timezone = TimeZone.getDefault().getID();
        // With no name given, the alias is a localized prefix followed by the cid.
        if (name == null || name.length() == 0) {
            mMsgBindCidReq.alias = getString(R.string.smart_fourG_device_text) + cid;
        } else {
            mMsgBindCidReq.alias = name;
        }
        if (mMsgBindCidReq.mac == null)
            mMsgBindCidReq.mac = "";
        // Joins the session string with the CPU time of the current thread in milliseconds, so two
        // sends in one session get different codes.
        mMsgBindCidReq.bindCode = AppConnector.getInstance().getSession() + SystemClock.currentThreadTimeMillis();


        LogUtils.e(" mMsgBindCidReq.bindCid::" + cid);
        MtaManager.trackCustomEvent(this, "Add_Device_Send_binding_msg");
        // Caches the request under the add-device key before it is sent.
        CacheUtil.saveObject(mMsgBindCidReq, CacheUtil.getADD_DEVICE_CACHE());
        ContextUtils.getContext().wsRequest(mMsgBindCidReq.toBytes());
    }


    @Override
    public void handleMsgpackMsg(int action, MsgHeader mMsgHeader) {
        super.handleMsgpackMsg(action, mMsgHeader);

    }

    @Override
    public void handleMsg(int action, Object obj) {
        Log.e(TAG, "qwe...handleMsg() msgId=" + action);
        // Only action 4 with header msgId 1017 is handled here, and the same object is then cast
        // to BindingDevRsp to read ret.
        if (action == 4) {
            RspMsgHeader mRspMsgHeader = (RspMsgHeader) obj;
            Log.e(TAG, "qwe...handleMsg() header.msgId=" + mRspMsgHeader.msgId);
            if (mRspMsgHeader.msgId == 1017) {
                BindingDevRsp mBindigDevRsp = (BindingDevRsp) obj;
                Log.e(TAG, "qwe...handleMsg() mRspMsgHeader.ret=" + mBindigDevRsp.ret);
                if (mBindigDevRsp.ret == 0) {
                    //绑定成功
                    setState(2, mBindigDevRsp.cid);
                } else if (mBindigDevRsp.ret == 8) {
                    setState(8, mBindigDevRsp.account);
                } else if (mBindigDevRsp.ret == 200 || mBindigDevRsp.ret == 9) {
                    setState(3, mBindigDevRsp.cid);
                } else {
                    setState(4, mBindigDevRsp.cid);
                }
            }

        }
    }

    /**
     * Posts to the UI thread because it is called both from the network callback and from the
     * timeout runnable.
     */
    public void setState(int result, String message) {
        runOnUiThread(() -> {
            LogUtils.i("--绑定-- Wired绑定结果result" + result);
            getResources().getIntArray(R.array.feedback_id);
            switch (result) {
                // Indexes the updated message array at result + 1. For example, state 3 reads
                // entry 4 and needs an array of at least 5 entries. A shorter array gives the
                // generic timed-out text instead.
                default: // 绑定失败
                    String[] bandleMsg = PlayerMsgpackMsg.getInstance().updateArrays();
                    if (result >= 0 && result + 1 < bandleMsg.length) {
                        String resultMsg = getResources().getString(R.string.ADD_FAILED) + "\n"
                                + bandleMsg[result + 1];
                        LogUtils.e("绑定错误：：" + resultMsg);
                        setShowStatus(true, getString(R.string.bandle_fail_text) + resultMsg);
                    } else {
                        LogUtils.d("state is out of index of bounds");
                        setShowStatus(true, getString(R.string.bandle_fail_state_outtime_text));
                    }
                    break;
                case 2: // 绑定成功
                    LogUtils.e("绑定成功");
                    // Cancels the timeout so it cannot overwrite the success path after navigation
                    // starts.
                    myHandler.removeCallbacksAndMessages(null);
                    ToastTool.showNormalShort(this, R.string.bandle_success_text);
                    // Requests the device list with the stored session id so the new device shows
                    // up.
                    ContextUtils.getContext().wsRequest(new MsgCidlistReq(PreferenceUtil.getSessionId(ContextUtils.getContext())).toBytes());
                    if (Utils.g_current_oem != Utils.g_oem_conring) {
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    } else {
                        Intent intent = new Intent(new Intent(this, LuAddPhoneNumberActivity.class));
                        intent.putExtra("cid", cid);
                        startActivity(intent);
                        DPManager.get().forwordDPByGet(cid, new int[]{1013});
                        finish();
                    }
                    break;
                case 4://无网络或超时
                    // When the app is not logged in, the failure is shown as a network problem
                    // instead of a timeout.
                    if (!MyService.getIsLogin()) {
                        LogUtils.e(getString(R.string.NO_NERWORK_CHEAKDEVICE));
                        LogUtils.i("手机没登录成功，导致绑定失败，我保留下来了．");
                        setShowStatus(true, getString(R.string.NO_NERWORK_CHEAKDEVICE));
                        return;
                    } else {
                        LogUtils.i("绑定超时了");
                        LogUtils.e(getString(R.string.TIMEOUT_TRY_AGIN));
                        setShowStatus(true, getString(R.string.TIMEOUT_TRY_AGIN));
                    }
                    break;
                case 8://该设备已被绑定
                    dealReBind(message);
                    break;
            }
        }
        );
    }

    /**
     * Both dialog buttons lead to HomeActivity, so the only outcome is to leave this screen. The
     * dialog cannot be cancelled, and the message argument is not shown.
     */
    private void dealReBind(String message) {
        myHandler.removeCallbacksAndMessages(null);
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.hideNegButton();
        dialog.show(getString(R.string.CID_USED_mykj),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(ApOneStepActivity.this, HomeActivity.class));
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(ApOneStepActivity.this, HomeActivity.class));
                        finish();
                    }
                });
    }


    /**
     * Shows exactly one of the two panels: isFail true shows the failure panel with msg, false
     * shows the progress panel.
     */
    private void setShowStatus(boolean isFail, String msg) {
        rl_add_device_fail.setVisibility(isFail ? View.VISIBLE : View.GONE);
        rl_add_device.setVisibility(isFail ? View.GONE : View.VISIBLE);
        tv_device_fail_reason.setText(msg);
    }

    /**
     * Created with the activity, so it exists before init calls bandle even though it is declared
     * last.
     */
    private Handler myHandler = new Handler();
}
