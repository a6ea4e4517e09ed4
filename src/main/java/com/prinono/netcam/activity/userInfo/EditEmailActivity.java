/*
 * Lets the user edit either the account alias or the email address on one screen; the "flag" extra
 * read in init picks the mode. On confirm, the trimmed input is checked. Empty input, or malformed
 * input in email mode, shows a dialog. Input equal to the current "nick" or "email" extra finishes
 * at once with RESULT_OK. Otherwise, when logged in, a set-account-info request is sent through
 * JniPlay and a progress dialog shows. Reply 1027 caches the returned account, passes the new
 * value and vid back and finishes. A server disconnect while the dialog is up ends the wait with a
 * failure toast.
 */
package com.prinono.netcam.activity.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.request.MsgSetAccountinfoReq;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.res.toast.ToastUtil;
import com.telberix.res.widget.EditDelText;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.edit.EditTextUtil;

public class EditEmailActivity extends BaseSessionActivity {
    private EditDelText mNickView;
    private NotifyDialog notifyDlg;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    private boolean isNick = false;//true 编辑别名 false 编辑邮箱

    @OnClick(R.id.btn_confirm)
    public void config() {

        String input = mNickView.getText().toString().trim();

        boolean isEmpty = StringUtils.isEmptyOrNull(input);

        if (isEmpty) {//输入为空,请输入昵称或邮箱
            notifyDlg.show(isNick ? R.string.USER_NAME : R.string.EMAIL_2);
            return;
        }
        if (!isNick && !StringUtils.isEmail(input)) {//判断输入是否是邮箱
            notifyDlg.show(R.string.EMAIL_2);
            return;
        }
        // Unchanged input skips the request. This branch builds a fresh result intent holding only
        // "nick", while the email branch below returns the starting intent with all its extras.
        if (getIntent().getStringExtra("nick") != null && input.equals(getIntent().getStringExtra("nick"))) {
            ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_1));
            Intent intent = new Intent();
            intent.putExtra("nick", input);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        if (getIntent().getStringExtra("email") != null && input.equals(getIntent().getStringExtra("email"))) {
            ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_1));
            setResult(Activity.RESULT_OK, getIntent().putExtra("email", input));
            finish();
            return;
        }
        // Without a login no request is sent; the failure toast puts the current message id after
        // a minus sign in parentheses, e.g. "(-5)".
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        wsRequest(input);
    }

    @Override
    protected void init() {
        // Only the exact value "SET_NICK" selects alias mode; a missing or different flag leaves
        // the screen in email mode.
        String flag = getIntent().getStringExtra("flag");
        AccountInfo accountInfo = (AccountInfo) getIntent().getSerializableExtra("dateList");
        // A missing "dateList" extra falls back to an empty AccountInfo, so the prefill below
        // never reads fields from null.
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        if (flag != null && flag.equals("SET_NICK")) {
            isNick = true;
        }
        tb_title.setTitle(isNick ? R.string.ALIAS : R.string.CHANGE_EMAIL);
        mNickView = (EditDelText) findViewById(R.id.nickname);
        if (isNick) {
            // Alias input is capped at 12 characters; email input is capped at 65 in the other
            // branch.
            mNickView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            EditTextUtil.setTextContent(accountInfo.alias, mNickView);
        } else {
            findViewById(R.id.msg).setVisibility(View.VISIBLE);
            mNickView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(65)});
            EditTextUtil.setTextContent(accountInfo.email, mNickView);
            mNickView.setHint(R.string.EMAIL_2);
            mNickView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        notifyDlg = new NotifyDialog(this);
        notifyDlg.hideNegButton();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_email;
    }

    void hideImm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNickView.getWindowToken(), 0);
    }

    private void wsRequest(String input) {
        // Only one field carries the user's input, alias or email depending on the mode; every
        // other field is sent as an empty string or -1.
        MsgSetAccountinfoReq msg = new MsgSetAccountinfoReq("", "");
        msg.sms_phone = "";
        msg.code = "";
        msg.alias = isNick ? input : "";
        msg.push_enable = -1;
        msg.vibrate = -1;
        msg.sound = -1;
        msg.wechatEnable = -1;
        msg.wechatOpenid = "";
        msg.email = isNick ? "" : input;
        JniPlay.SendBytes(msg.toBytes());
        // The dialog stays up until reply 1027 or disconnectServer dismisses it; its isShow state
        // marks a request as pending.
        mProgressDialog.showDialog(getString(R.string.upload));
    }

    @Override
    public void handleMsgpackMsg(int sessionId, MsgHeader msgHeader) {
        switch (msgHeader.msgId) {
            case 1027:
                mProgressDialog.dismissDialog();
                RspMsgHeader msg = (RspMsgHeader) msgHeader;
                if (msg.ret == 0) {
                    // The reply itself is cast to AccountInfo, so the cached account and the
                    // alias, email and vid handed back come from the server's answer, not from the
                    // typed text.
                    AccountInfo accBean = (AccountInfo) msg;
                    CacheUtil.saveObject(accBean, CacheUtil.getMSG_ACCOUNT_KEY());
                    ToastUtil.showSuccessToast(getApplicationContext(), getString(R.string.PWD_OK_2));
                    hideImm();
                    if (isNick) {
                        setResult(Activity.RESULT_OK, getIntent().putExtra("nick", accBean.alias).putExtra("vid", accBean.vid));
                    } else {
                        setResult(Activity.RESULT_OK, getIntent().putExtra("email", accBean.email).putExtra("vid", accBean.vid));
                    }
                    finish();
                } else {
                    // On a nonzero ret the server's message and code are shown, and the screen
                    // stays open so the user can retry.
                    notifyDlg.show(msg.msg, msg.ret);
                }
                break;
        }
    }

    @Override
    public void disconnectServer() {
        // The failure toast only appears while a request is pending, so a disconnect while idle
        // stays silent.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    }
}
