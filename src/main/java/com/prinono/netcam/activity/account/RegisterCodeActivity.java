/*
 * Completes account registration by asking the server for a verification code and then sending the
 * code with the account and password. init reads the account, password and phone flag from the
 * launching intent, starts an SMS receiver that fills in the code field, and sends the first code
 * request. Server replies come back through handleMsgpackMsg: msgId 1002 answers a code request
 * and, on success, starts a resend countdown. msgId 1006 answers the registration request and, on
 * success, clears the task and opens LoginActivity. Both requests show the progress dialog, and
 * each reply dismisses it.
 */
package com.prinono.netcam.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.request.AccountType;
import com.telberix.agreement.msgpack.request.ClientLoginReq;
import com.telberix.agreement.msgpack.request.MsgGetCodeReq;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.receiver.SMSBroadcastReceiver;
import com.ys.module.log.LogUtils;
import com.ys.module.util.MyCountTimer;
import com.ys.module.util.app.ActivityCollectorUtils;

public class RegisterCodeActivity extends NotLoginBaseActivity implements View.OnClickListener {
    private EditText editCode;
    private String strAcc;
    private String strPwd;
    private boolean isPhone;
    private TextView tv_tips;
    private TextView tv_get_again;
    /**
     * Created on first use and reused for every later notice, with its negative button hidden.
     */
    private NotifyDialog notifyDlg;

    void showNotify(int resId) {
        showNotify(getString(resId), 0);
    }

    /**
     * The error argument is not read. The second listener is empty, so only the positive button
     * reacts.
     */
    void showNotify(String notify, final int error) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        notifyDlg.show(notify, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen stays, so a wrong code can be typed again or a new one asked for.
                notifyDlg.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void init() {
        Intent in = getIntent();
        // Defaults to true when the extra is absent; submit turns it into register_type.
        isPhone = in.getBooleanExtra("isPhone", true);
        strAcc = in.getStringExtra("acc");
        strPwd = in.getStringExtra("pwd");

        editCode = (EditText) findViewById(R.id.editCode);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_get_again = (TextView) findViewById(R.id.tv_get_again);
        findViewById(R.id.layBack).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        tv_get_again.setOnClickListener(this);
        tv_tips.setText(getString(R.string.register_tips13) + strAcc);
        // The receiver is registered before the request is sent, so a fast SMS reply is not
        // missed.
        completeCode();
        getCode();
    }

    /**
     * Action of the platform broadcast sent when an SMS arrives.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    private void completeCode() {
        // 重新获取时先取消之前注册的广播
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver);
        }
        // A fresh receiver replaces the old one on each call, so at most one of them is registered
        // at a time.
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter(ACTION);
        //优先级设置为最大整型值(设置优先级确保广播不被屏蔽)
        intentFilter.setPriority(Integer.MAX_VALUE);
        //注册广播
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        // The listener is attached after registration and puts whatever message text the receiver
        // passes straight into the code field.
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                //接受到验证码的时候进行处理
                editCode.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播
        unregisterReceiver(mSMSBroadcastReceiver);
    }

    @Override
    public void storagePermissionGuranted(boolean isPermission) {

    }

    @Override
    public void handleMsgpackMsg(int arg1, com.telberix.agreement.msgpack.base.MsgHeader msgHeader) {
        //是否为当前activity
        if (!ActivityCollectorUtils.isFirst(this)) {
            return;
        }
        // 1002 is the reply to getCode's request.
        if (msgHeader.msgId == 1002) {
            mProgressDialog.dismissDialog();
            RspMsgHeader obj = (RspMsgHeader) msgHeader;
            if (obj.ret == 0) {
                //获取验证码之后进行倒计时
                MyCountTimer myCountTimer = new MyCountTimer(tv_get_again, R.string.ANEW_SEND, getResources().getColor(R.color.main_color), getResources().getColor(R.color.input_hint_color));
                myCountTimer.start();

            } else if (obj.ret == 192) {
                // Return code 192 shows the local "too frequent" tip; any other non-zero code
                // shows the server's own message.
                showNotify(getString(R.string.GetCode_FrequentlyTips), obj.ret);
            } else {
                showNotify(obj.msg, obj.ret);
            }
            LogUtils.e("RegisterPhoneActivity msg-->" + obj);
        } else if (msgHeader.msgId == 1006) {
            mProgressDialog.dismissDialog();
            RspMsgHeader obj = (RspMsgHeader) msgHeader;
            if (obj.ret == 0) {
                ToastUtil.showSuccessToast(this, getString(R.string.RIGN_SUC));
                Intent login = new Intent();
                login.setClass(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back on the login
                // screen cannot return to the registration screens.
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                finish();
            } else {
                showNotify(obj.msg, obj.ret);
                LogUtils.e("RegisterPhoneActivity msg-->" + obj.msg);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layBack:
                onBackPressed();
                break;
            case R.id.btnOk:
                String code = editCode.getText().toString().trim();
                // String.matches must match the whole string, so exactly six digits pass; "12345"
                // and "1234567" are both rejected, and so is an empty string.
                if (code.isEmpty() || !code.matches("\\d{6}$")) {
                    showNotify(R.string.CODE_ERR);
                    return;
                }
                submit(code);
                break;
            //重新获取验证码
            case R.id.tv_get_again:
                // Resending repeats init's sequence: reset the tip, re-register the SMS receiver,
                // then request a code.
                tv_tips.setText(getString(R.string.register_tips13) + strAcc);
                completeCode();
                getCode();
                break;
        }
    }

    private void getCode() {
        if (MyApp.getIsConnectServer()) {
            MsgGetCodeReq msgGetCodeReq = new MsgGetCodeReq();
            msgGetCodeReq.language_type = Utils.getLanguageType(this);
            msgGetCodeReq.account = strAcc;
            msgGetCodeReq.type = 0;
            msgGetCodeReq.oem = OEMConf.getOEM();
            JniPlay.SendBytes(msgGetCodeReq.toBytes());
            mProgressDialog.showDialog(getString(R.string.getting));
        } else {
            // Without a server connection nothing is sent; the toast is prefixed with "(-" plus
            // MyApp's message ID and ")".
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    }

    private void submit(String code) {
        if (MyApp.getIsConnectServer()) {
            ClientLoginReq req = new ClientLoginReq(AccountType.Register, this);
            req.account = strAcc;
            // Only the MD5 of the password's default-charset bytes is sent; a missing "pwd" extra
            // makes getBytes throw a NullPointerException.
            req.pass = Utils.getMD5(strPwd.getBytes());
            // Phone registrations send 0; any other account sends 1.
            req.register_type = isPhone ? 0 : 1;
            req.code = code;
            req.countryCode = PreferenceUtil.getAreaCode();
            JniPlay.SendBytes(req.toBytes());
            mProgressDialog.showDialog(getString(R.string.upload));
        } else {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    }

    @Override
    public void onBackPressed() {
        // The try block absorbs failures such as getCurrentFocus returning null, so Back still
        // works when no view has focus.
        super.onBackPressed();
        try {
            //收起键盘
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register_code;
    }
}
