/*
 * Drives the forgotten-password screen: when the saved area code is CN the user resets by phone
 * with an SMS code and a new password; otherwise only the account field is shown and the reset
 * goes by email. onClick validates input and calls getCode or submit. Both need storage permission
 * and a server connection, then send a msgpack request through JniPlay.SendBytes and show a
 * progress dialog. Replies arrive later in handleMsgpackMsg, keyed by message id. mAcc, mPwd and
 * mCode are captured at click time and read again when the reply comes back.
 */
package com.prinono.netcam.activity.account;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.request.AccountType;
import com.telberix.agreement.msgpack.request.ClientLoginReq;
import com.telberix.agreement.msgpack.request.MsgForgetPassByEmailReq;
import com.telberix.agreement.msgpack.request.MsgGetCodeReq;
import com.telberix.agreement.msgpack.response.MsgForgetPassByEmailRsp;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.telberix.res.widget.EditDelText;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.receiver.SMSBroadcastReceiver;
import com.ys.module.util.MyCountTimer;
import com.ys.module.util.app.ActivityCollectorUtils;
import com.ys.module.util.edit.EditTextUtil;

/**
 * @ClassName ForgetPswdActivity
 * @Description 忘记密码
 */

public class ForgetPswdActivity extends NotLoginBaseActivity implements View.OnClickListener {

    /**
     * Incoming-SMS broadcast action; completeCode registers for it so a received code can be
     * written into editCode.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @BindView(R.id.editAcc)
    EditDelText editAcc;
    @BindView(R.id.editCode)
    EditText editCode;

    @BindView(R.id.editPwd)
    EditDelText editPwd;
    @BindView(R.id.imgPwdEye)
    ImageView imgPwdEye;
    @BindView(R.id.tvGetCode)
    TextView tvGetCode;

    @BindView(R.id.btnSubmit)
    View btnSubmit;

    @BindView(R.id.layCode)
    View layCode;

    @BindView(R.id.layPwd)
    View layPwd;

    @BindView(R.id.layEmailResult)
    View layEmailResult;

    @BindView(R.id.layEdit)
    View layEdit;

    @BindView(R.id.tvEmailResult)
    TextView tvEmailResult;

    @BindView(R.id.btnEmailResult)
    View btnEmailResult;

    /**
     * Input captured in onClick and reused in submit and in the 1008 reply handler, so it must not
     * change between the request and its reply.
     */
    private String mPwd;
    private String mCode;
    private String mAcc;

    private static int TCP_GETPWD_BY_PHONE = 1;//手机找回密码
    private static int TCP_GETPWD_BY_EMAIL = 2;//邮箱找回密码
    private static int TCP_VERIFY_CODE = 3;//验证通过
    /**
     * Last reset kind chosen in onClick; it stays 0 until a submit is tried, and
     * storagePermissionGuranted reads 0 as a request for a code.
     */
    private int LOGIN_TYPE = 0;

    /**
     * Set only in init, from the area code; true selects the phone-and-code flow, false the
     * email-only flow.
     */
    private boolean isPhone;

    private NotifyDialog notifyDlg;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_forget_pswd;
    }

    /**
     * Shortcut for a string resource, shown with error code 0.
     */
    void showNotify(int id) {
        showNotify(getString(id), 0);
    }

    /**
     * The one-button dialog is created lazily on first use and then reused for every later
     * message.
     */
    void showNotify(String msg, int err) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        notifyDlg.show(msg, err);
    }

    private void hideImm(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void init() {
        if ("CN".equals(PreferenceUtil.getAreaCode())) {//中国区
            isPhone = true;
        }
        // Prefills the account passed by the calling screen under the "acc" extra; it may be null.
        mAcc = getIntent().getStringExtra("acc");
        findViewById(R.id.layBack).setOnClickListener(this);
        imgPwdEye.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnEmailResult.setOnClickListener(this);
        editAcc.setText(mAcc);
        if (isPhone) {
            editAcc.setHint(getString(R.string.register_tips2));
        } else {
            layCode.setVisibility(View.GONE);
            layPwd.setVisibility(View.GONE);
            editAcc.setHint(getString(R.string.register_tips15));
        }

        // Registers the SMS receiver for the activity's whole lifetime; onDestroy unregisters it.
        completeCode();
    }

    /**
     * Called after the permission request made by submit or getCode. On grant it retries the
     * pending action: a submit if LOGIN_TYPE holds a reset kind, otherwise a code request. On
     * denial it does nothing.
     */
    @Override
    public void storagePermissionGuranted(boolean result) {
        if (result) {
            if (LOGIN_TYPE == TCP_GETPWD_BY_EMAIL || LOGIN_TYPE == TCP_GETPWD_BY_PHONE) {
                submit(LOGIN_TYPE);
            } else {
                getCode();
            }
        }
    }

    /**
     * 自动填充验证码
     */
    private void completeCode() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Highest priority places this receiver as early as possible among ordered receivers for
        // the SMS broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        //注册广播
        this.registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // Whatever text the receiver passes on fills the code field; checkFormat validates
                // it again on submit.
                editCode.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in completeCode.
        this.unregisterReceiver(mSMSBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layBack:
                onBackPressed();
                break;

            case R.id.btnEmailResult:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                mAcc = editAcc.getText().toString().trim();
                // The email flow needs only a valid address; the phone flow also needs a code
                // before the request is sent.
                if (!isPhone) {
                    if (StringUtils.isEmail(mAcc)) {
                        LOGIN_TYPE = TCP_GETPWD_BY_EMAIL;
                        submit(LOGIN_TYPE);
                    } else {
                        showNotify(R.string.ACCOUNT_ERR);
                    }

                } else {
                    if (StringUtils.isPhoneNumber(mAcc)) {
                        // The password is only read here; its length is checked later, in
                        // checkFormat.
                        mPwd = editPwd.getText().toString().trim();
                        mCode = editCode.getText().toString().trim();
                        // String.matches needs the whole string to match, so this accepts exactly
                        // six digits: "123456" passes, "12345" and "1234567" fail.
                        if ((!mCode.isEmpty()) && mCode.matches("\\d{6}$")) {
                            LOGIN_TYPE = TCP_GETPWD_BY_PHONE;
                            submit(LOGIN_TYPE);
                        } else {
                            showNotify(R.string.CODE_ERR);
                        }
                    } else {
                        showNotify(R.string.ACCOUNT_ERR);
                    }
                }
                break;

            case R.id.imgPwdEye:
                //切换明文或密文登录
                Log.e(TAG, "qwe....imgPwd");
                // Toggles the eye icon's selected state and shows the password as plain or masked
                // text to match.
                imgPwdEye.setSelected(!imgPwdEye.isSelected());
                EditTextUtil.setPswdVisible(imgPwdEye.isSelected(), editPwd);
                break;

            case R.id.tvGetCode:
                mAcc = editAcc.getText().toString().trim();
                // Either a phone number or an email is accepted; getCode sends whatever is in
                // mAcc.
                if (StringUtils.isPhoneNumber(mAcc) || (StringUtils.isEmail(mAcc))) {
                    getCode();
                } else {
                    showNotify(R.string.ACCOUNT_ERR);
                }
                break;
        }
    }

    /**
     * Sends the reset request for the given type. If permission is missing it asks for it and
     * returns; storagePermissionGuranted later calls this again. If the server is not connected, a
     * toast prefixes the no-network text with the message id, e.g. "(-5)".
     */
    private void submit(int type) {
        if (checkStoragePermission()) {
            if (MyApp.getIsConnectServer()) {
                if (type == TCP_GETPWD_BY_PHONE) {
                    if (checkFormat()) {
                        // The phone reset reuses the login request with AccountType.SetPWD. It
                        // sends the MD5 of the new password's bytes, the same hash stored on
                        // success in the 1008 handler.
                        ClientLoginReq req = new ClientLoginReq(AccountType.SetPWD, this);
                        req.account = mAcc;
                        req.pass = Utils.getMD5(mPwd.getBytes());
                        req.code = mCode;
                        JniPlay.SendBytes(req.toBytes());
                        //显示进度对话框
                        mProgressDialog.showDialog(getString(R.string.upload));
                    }
                } else if (type == TCP_GETPWD_BY_EMAIL) {
                    // The email reset carries only the account, language and OEM; the server
                    // replies with message 1061.
                    MsgForgetPassByEmailReq req = new MsgForgetPassByEmailReq("", "");
                    req.language_type = Utils.getLanguageType(this);
                    req.account = mAcc;
                    req.oem = OEMConf.getOEM();
                    JniPlay.SendBytes(req.toBytes());

                    mProgressDialog.showDialog(getString(R.string.upload));
                }
            } else {
                ToastUtil.showToast(ForgetPswdActivity.this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK),
                        Gravity.CENTER, 3000);
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Requests a verification code for mAcc; the server answers with message 1002. It uses the
     * same permission and connection gating as submit.
     */
    public void getCode() {
        if (checkStoragePermission()) {
            if (MyApp.getIsConnectServer()) {
                Log.e(TAG, "qwe...获取验证码");
                MsgGetCodeReq req = new MsgGetCodeReq();
                req.language_type = Utils.getLanguageType(this);
                req.account = mAcc;
                req.type = 1;// 手机
                req.oem = OEMConf.getOEM();
                JniPlay.SendBytes(req.toBytes());

                //显示进度对话框
                mProgressDialog.showDialog(getString(R.string.getting));
            } else {
                ToastUtil.showToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK), Gravity.CENTER, 3000);
            }
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void disconnectServer() {
        // Reacts only while a request is pending, shown by the progress dialog, so idle
        // disconnects stay silent.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showToast(this, getString(R.string.GLOBAL_NO_NETWORK), Gravity.CENTER, 3000);
        }
    }

    /**
     * Dispatches server replies by header.msgId: 1002 answers getCode, 1008 the phone reset and
     * 1061 the email reset; other ids are ignored. Each handled id dismisses the progress dialog,
     * and on a non-zero ret shows the server's message with its code.
     */
    @Override
    public void handleMsgpackMsg(int agreenNo, final MsgHeader header) {
        if (1002 == header.msgId) {
            RspMsgHeader rspHeader = (RspMsgHeader) header;
            mProgressDialog.dismissDialog();
            if (rspHeader.ret == 0) {//成功
                hideImm(btnSubmit);
                // On success, a countdown starts on the get-code label, using the resend text and
                // two colours.
                MyCountTimer timer = new MyCountTimer(tvGetCode, R.string.ANEW_SEND, getResources().getColor(R.color.main_color), getResources().getColor(R.color.input_hint_color));
                timer.start();
            } else if (rspHeader.ret == 192) {//频繁操作
                showNotify(getString(R.string.GetCode_FrequentlyTips), rspHeader.ret);
            } else {
                showNotify(rspHeader.msg, rspHeader.ret);
            }
        } else if (1008 == header.msgId) {
            RspMsgHeader rspHeader = (RspMsgHeader) header;
            mProgressDialog.dismissDialog();
            if (rspHeader.ret == 0) {//重置密码成功
                //保存登录密码
                PreferenceUtil.setLoginAccount(this, mAcc);
                PreferenceUtil.setPSW(this, Utils.getMD5(mPwd.getBytes()));
                PreferenceUtil.setIsLogout(this, false);
                ToastUtil.showSuccessToast(ForgetPswdActivity.this, getString(R.string.PWD_OK_2));
                //退出其他Activity
                ActivityCollectorUtils.finishOther();

                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so Back from HomeActivity
                // cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                onBackPressed();
            } else {
                showNotify(rspHeader.msg, rspHeader.ret);
            }
        } else if (1061 == header.msgId) {
            RspMsgHeader rspHeader = (RspMsgHeader) header;
            mProgressDialog.dismissDialog();
            if (rspHeader.ret == 0) {
                // Only a successful reply is cast to the email response. Its email field fills the
                // result text, and the input form is swapped for the result panel.
                MsgForgetPassByEmailRsp rsp = (MsgForgetPassByEmailRsp) rspHeader;
                layEmailResult.setVisibility(View.VISIBLE);
                layEdit.setVisibility(View.GONE);
                tvEmailResult.setText(String.format(getString(R.string.EMAIL_RESET_PWD), rsp.email));
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editAcc.getWindowToken(), 0);
            } else {
                showNotify(rspHeader.msg, rspHeader.ret);
            }
        }
    }

    /**
     * Rechecks the code with the same six-digit rule, then the password: empty, or failing
     * isLength6To12, gives the same PASSWORD_LESSTHAN_SIX message. It returns true only when every
     * check passes.
     */
    private boolean checkFormat() {
        if (StringUtils.isEmptyOrNull(mCode) || (!mCode.matches("\\d{6}$"))) {
            showNotify(R.string.CODE_ERR);
            return false;

        }


        if (StringUtils.isEmptyOrNull(mPwd)) {
            showNotify(R.string.PASSWORD_LESSTHAN_SIX);
            return false;
        }

        if (!StringUtils.isLength6To12(mPwd)) {
            showNotify(R.string.PASSWORD_LESSTHAN_SIX);
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard from editAcc after the default back handling.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editAcc.getWindowToken(), 0);
    }
}
