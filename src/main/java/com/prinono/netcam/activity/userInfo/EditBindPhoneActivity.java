/*
 * Runs a two-step flow over the message connection. getCode checks the number and sends
 * MsgGetCodeReq, and its 1002 reply starts a resend countdown on the get-code text. bind checks
 * the number and the code and sends them in MsgSetAccountinfoReq; its 1027 reply caches the
 * AccountInfo, returns the number and closes the screen. An SMS receiver registered in init fills
 * the code box and is unregistered in onDestroy, where the countdown is also cancelled.
 */
package com.prinono.netcam.activity.userInfo;

import android.app.Activity;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylan.publicApi.JniPlay;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.receiver.SMSBroadcastReceiver;
import com.prinono.netcam.util.ErrorCodeUtils;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.request.MsgGetCodeReq;
import com.telberix.agreement.msgpack.request.MsgSetAccountinfoReq;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.MyCountTimer;
import com.ys.module.util.app.ActivityCollectorUtils;

/**
 * Binds a phone number to the account: a verification code is sent to the number (1001 / 1002),
 * then the number and the code go to the server with the account info (1026 / 1027).
 * Extra "phone": the number bound now; the result carries the new one as "phone".
 */
public class EditBindPhoneActivity extends BaseSessionActivity implements View.OnClickListener {
    /**
     * The system broadcast for an incoming SMS, used as the receiver's intent filter.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    TitleBar tb_title;

    private EditText editPhone;
    private EditText editCode;
    private TextView tvGetCode;
    private NotifyDialog notifyDlg;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private MyCountTimer countTimer;
    /**
     * The last number sent to the server; it is the fallback result when the 1027 reply carries no
     * number.
     */
    private String mPhone;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_bind_phone;
    }

    @Override
    protected void init() {
        tb_title.setTitle(R.string.account_bind_phone);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            ((TextView) findViewById(R.id.tv_phone_now)).setText(getString(R.string.account_phone_now, phone));
        }
        notifyDlg = new NotifyDialog(this);
        notifyDlg.hideNegButton();

        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ACTION);
        // The highest priority puts this receiver first among the receivers of the same ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, filter);
        // Whatever string the receiver reports is put into the code box unchanged.
        mSMSBroadcastReceiver.setOnReceivedMessageListener(message -> editCode.setText(message));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                getCode();
                break;
            case R.id.btn_bind:
                bind();
                break;
        }
    }

    /**
     * A shared offline guard: it shows the no-network toast with the current message id, and the
     * caller then sends nothing.
     */
    private boolean checkOnline() {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return false;
        }
        return true;
    }

    private void getCode() {
        mPhone = editPhone.getText().toString().trim();
        // An invalid number stops here with a dialog, before the online check, so nothing is sent.
        if (!StringUtils.isPhoneNumber(mPhone)) {
            notifyDlg.show(R.string.PHONE_NUMBER_2);
            return;
        }
        if (!checkOnline()) return;
        MsgGetCodeReq req = new MsgGetCodeReq();
        req.account = mPhone;
        // The same kind of code as for a new account: the number must not be in use yet.
        req.type = 0;
        req.language_type = Utils.getLanguageType(this);
        req.oem = OEMConf.getOEM();
        JniPlay.SendBytes(req.toBytes());
        mProgressDialog.showDialog(getString(R.string.getting));
    }

    private void bind() {
        String phone = editPhone.getText().toString().trim();
        String code = editCode.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            notifyDlg.show(R.string.PHONE_NUMBER_2);
            return;
        }
        // matches requires the whole text to fit, so only exactly six digits pass, e.g. 123456
        // passes while 12345 and 1234567 fail.
        if (!code.matches("\\d{6}$")) {
            notifyDlg.show(R.string.CODE_ERR);
            return;
        }
        if (!checkOnline()) return;
        // Set only after all checks pass, so a rejected attempt keeps the number from the earlier
        // request.
        mPhone = phone;
        MsgSetAccountinfoReq msg = new MsgSetAccountinfoReq("", "");
        // Only the number and its code change; "" and -1 leave the other fields as they are.
        msg.sms_phone = phone;
        msg.code = code;
        msg.alias = "";
        msg.push_enable = -1;
        msg.vibrate = -1;
        msg.sound = -1;
        msg.wechatEnable = -1;
        msg.wechatOpenid = "";
        msg.email = "";
        JniPlay.SendBytes(msg.toBytes());
        mProgressDialog.showDialog(getString(R.string.upload));
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        super.handleMsgpackMsg(msgId, body);
        // All replies reach the base class; this screen reacts to 1002 and 1027 only when
        // ActivityCollectorUtils.isFirst(this) is true.
        if (!ActivityCollectorUtils.isFirst(this)) return;
        if (body.msgId == 1002) {
            mProgressDialog.dismissDialog();
            RspMsgHeader rsp = (RspMsgHeader) body;
            if (rsp.ret == 0) {
                // Only a successful 1002 starts a MyCountTimer on the get-code text, with
                // ANEW_SEND and the main and hint colors.
                countTimer = new MyCountTimer(tvGetCode, R.string.ANEW_SEND,
                        getResources().getColor(R.color.main_color), getResources().getColor(R.color.input_hint_color));
                countTimer.start();
            } else if (rsp.ret == 192) {
                // Code 192 gets its own message instead of the generic error text.
                notifyDlg.show(getString(R.string.GetCode_FrequentlyTips), rsp.ret);
            } else {
                notifyDlg.show(errorText(rsp), rsp.ret);
            }
        } else if (body.msgId == 1027) {
            mProgressDialog.dismissDialog();
            RspMsgHeader rsp = (RspMsgHeader) body;
            if (rsp.ret == 0 && rsp instanceof AccountInfo) {
                AccountInfo info = (AccountInfo) rsp;
                CacheUtil.saveObject(info, CacheUtil.getMSG_ACCOUNT_KEY());
                ToastUtil.showSuccessToast(getApplicationContext(), getString(R.string.PWD_OK_2));
                // The reply's number is returned; if it is empty, the number typed at bind time is
                // returned instead.
                setResult(Activity.RESULT_OK, getIntent().putExtra("phone",
                        TextUtils.isEmpty(info.sms_phone) ? mPhone : info.sms_phone));
                finish();
            } else {
                notifyDlg.show(errorText(rsp), rsp.ret);
            }
        }
    }

    /**
     * Prefers the app's text for the error code and falls back to the server's message when there
     * is none.
     */
    private String errorText(RspMsgHeader rsp) {
        String text = ErrorCodeUtils.errorCodeToString(rsp.ret);
        return TextUtils.isEmpty(text) ? rsp.msg : text;
    }

    @Override
    public void disconnectServer() {
        // Only a request in flight, marked by the showing progress dialog, is ended with a toast.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped so it does not keep updating a closed screen, and the receiver
        // registered in init is released before the base class's onDestroy runs.
        if (countTimer != null) countTimer.cancel();
        unregisterReceiver(mSMSBroadcastReceiver);
        super.onDestroy();
    }
}
