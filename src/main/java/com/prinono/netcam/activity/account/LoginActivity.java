/*
 * Logs in with account and password. login checks the input and network, stores the credentials,
 * marks isLogging, arms a 20 s timeout and, once the storage permission is granted, asks
 * AppConnector to log in. handleMsgpackMsg then either hands the reply to loginFailed or, when
 * AppConnector holds a session, saves the account and opens the home screen; the timeout calls
 * loginFailed if no reply comes. isLogging and the single loginTimeout runnable keep these endings
 * from acting twice.
 */
package com.prinono.netcam.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.util.ErrorCodeUtils;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.util.edit.EditTextUtil;

import java.util.ArrayList;

/**
 * Log in with account and password. The account and the MD5 of the password are stored where
 * AppConnector.loginToServer reads them; the login reply (1013 / 1015) leads to HomeActivity.
 */
public class LoginActivity extends NotLoginBaseActivity {
    /** How long to wait for the login reply, while AppConnector connects and retries. */
    private static final long LOGIN_TIMEOUT = 20 * 1000;

    ImageView iv_loginPass;
    TextView tv_country_code;

    private EditText editAcc;
    private EditText editPwd;
    private NotifyDialog notifyDlg;
    /**
     * True from a submitted login until its reply, refusal or timeout; replies and timeouts
     * arriving outside that window are ignored.
     */
    private boolean isLogging;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread and can touch the dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable loginTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isLogging) return;
            loginFailed(getString(R.string.Request_TimeOut));
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        editAcc = (EditText) findViewById(R.id.editAcc);
        editPwd = (EditText) findViewById(R.id.editPwd);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.tv_forget).setOnClickListener(v -> startActivity(new Intent(this, ForgetPswdActivity.class)
                .putExtra("acc", editAcc.getText().toString().trim())));
        findViewById(R.id.lay_country).setOnClickListener(v -> AreaPicker.show(this, code -> showArea()));
        AccountRecordManager.getInstance().bindEdittext(findViewById(R.id.iv_history), editAcc, editPwd);

        // The last account entered is restored from the store, so only the password needs typing.
        EditTextUtil.setTextContent(PreferenceUtil.getLoginAccount(this), editAcc);
        showArea();
    }

    private void showArea() {
        tv_country_code.setText(AreaPicker.currentAreaName(this));
        // Phone accounts exist only in the CN area.
        editAcc.setHint("CN".equals(PreferenceUtil.getAreaCode()) ? R.string.account_hint_phone_email : R.string.register_tips15);
    }

    /** The password eye (iv_loginPass). */
    public void click(View v) {
        if (v.getId() == R.id.iv_loginPass) {
            iv_loginPass.setSelected(!iv_loginPass.isSelected());
            EditTextUtil.setPswdVisible(iv_loginPass.isSelected(), editPwd);
        }
    }

    public void registBtnAction(View v) {
        startActivity(new Intent(this, RegisterEmailActivity.class));
    }

    private void showNotify(String msg) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        // One dialog is reused, so a second notice replaces the first text instead of stacking
        // windows.
        notifyDlg.show(msg, 0);
    }

    private void login() {
        String acc = editAcc.getText().toString().trim();
        String pwd = editPwd.getText().toString();
        // Checks run in the order account, password, network; the first that fails shows its
        // notice and nothing is stored or sent.
        if (!StringUtils.isEmail(acc) && !StringUtils.isPhoneNumber(acc)) {
            showNotify(getString(R.string.ACCOUNT_ERR));
            return;
        }
        // The password is not trimmed, so spaces count toward its 6 to 12 characters.
        if (!StringUtils.isLength6To12(pwd)) {
            showNotify(getString(R.string.PASSWORD_LESSTHAN_SIX));
            return;
        }
        if (NetUtil.getNetworkType(this) == -1) {
            ToastUtil.showFailToast(this, getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        PreferenceUtil.setLoginAccount(this, acc);
        PreferenceUtil.setPSW(this, Utils.getMD5(pwd.getBytes()));
        // Cleared here and set again by loginFailed, so only a failed attempt leaves the account
        // marked as logged out.
        PreferenceUtil.setIsLogout(this, false);
        AccountRecordManager.getInstance().onAccountSubmit(acc, pwd);

        isLogging = true;
        mProgressDialog.showDialog(getString(R.string.account_logging_in));
        // Removing first means a second tap restarts the 20 s window instead of leaving two
        // timers. When the permission is refused, notPermissions does nothing and the timeout is
        // what ends the progress dialog.
        handler.removeCallbacks(loginTimeout);
        handler.postDelayed(loginTimeout, LOGIN_TIMEOUT);
        requestStoragePermission(new BaseActivity.PermissionsCall() {
            @Override
            public void okPermissions() {
                AppConnector connector = AppConnector.getInstance();
                // A login of another account may still be marked; this one must be sent.
                connector.setLogout();
                connector.loginToServer();
            }

            @Override
            public void notPermissions(ArrayList<String> permissions) {
            }
        });
    }

    /**
     * The common end of a timeout, an error code and a refused session; it clears the flag and
     * timer first, so a reply arriving afterwards is dropped by the isLogging check.
     */
    private void loginFailed(String msg) {
        isLogging = false;
        handler.removeCallbacks(loginTimeout);
        mProgressDialog.dismissDialog();
        // No retries with an account the server refused.
        AppConnector.getInstance().cancelCheckAccLogin();
        PreferenceUtil.setIsLogout(this, true);
        showNotify(msg);
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgHeader body) {
        super.handleMsgpackMsg(msgId, body);
        // The base class still sees every message; only the login replies 1013 and 1015 during a
        // login go further.
        if (!isLogging || (body.msgId != 1013 && body.msgId != 1015)) return;
        if (!(body instanceof RspMsgHeader)) return;
        RspMsgHeader rsp = (RspMsgHeader) body;
        LogUtils.i(TAG + " login reply " + rsp.msgId + " ret " + rsp.ret);
        if (rsp.ret != 0) {
            String msg = ErrorCodeUtils.errorCodeToString(rsp.ret);
            // The text comes from the app's table for the code, then the server's message, then a
            // generic text with the code; e.g. ret 11 with no table entry and an empty msg shows
            // account_login_failed formatted with 11.
            if (TextUtils.isEmpty(msg)) msg = TextUtils.isEmpty(rsp.msg) ? getString(R.string.account_login_failed, rsp.ret) : rsp.msg;
            loginFailed(msg);
            return;
        }
        // AppConnector has taken the reply first: without a session it refused the account.
        if (!AppConnector.getInstance().isLogin()) {
            loginFailed(getString(R.string.account_not_safe));
            return;
        }
        // Success clears the flag and timer as loginFailed does, so a late timeout finds isLogging
        // false and returns.
        isLogging = false;
        handler.removeCallbacks(loginTimeout);
        mProgressDialog.dismissDialog();
        // Only an account the server accepted goes to the saved accounts.
        AccountRecordManager.getInstance().apply();
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes the logged-out screens, so back from home leaves the app
        // instead of returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void storagePermissionGuranted(boolean isGranted) {
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is dropped so it cannot run loginFailed on a destroyed screen;
        // releaseView lets the record manager let go of this screen's views.
        handler.removeCallbacks(loginTimeout);
        AccountRecordManager.getInstance().releaseView();
        super.onDestroy();
    }
}
