/*
 * Runs the first step of account registration: it collects a phone number or email, checks it, and
 * hands it to RegisterPwdActivity. Whether the account is a phone or an email is fixed once in
 * init from the stored area code, and that choice sets both the hint text and the check used on
 * submit. Submitting is blocked until the agreement checkbox is ticked. The agreement and privacy
 * links open WebViewActivity pages. Errors go through one NotifyDialog that is built on first use
 * and reused after that.
 */
package com.prinono.netcam.activity.account;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.ys.module.log.LogUtils;

public class RegisterAccActivity extends NotLoginBaseActivity implements View.OnClickListener {
    private EditText editAcc;
    private String country;
    private boolean isPhone = false;
    private int REQUEST_CODE_CHOOSE_AREA = 100;
    /**
     * Created on the first showNotify call with its negative button hidden; later calls reuse it
     * and show the new message.
     */
    private NotifyDialog notifyDlg;
    private CheckBox cbx;

    /**
     * Resolves the string resource and shows it with mode 0.
     */
    void showNotify(int res) {
        showNotify(getString(res), 0);
    }

    void showNotify(String msg, int mode) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        notifyDlg.show(msg, mode);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register_acc;
    }

    @Override
    protected void init() {
        // Only the exact code "CN" selects phone mode; any other value, or none stored, leaves
        // email mode.
        if ("CN".equals(PreferenceUtil.getAreaCode()))
            isPhone = true;
        editAcc = (EditText) findViewById(R.id.ediAcc);
        findViewById(R.id.layBack).setOnClickListener(RegisterAccActivity.this);
        findViewById(R.id.btnOk).setOnClickListener(RegisterAccActivity.this);
        findViewById(R.id.tv_agreement).setOnClickListener(RegisterAccActivity.this);
        findViewById(R.id.tv_privacy).setOnClickListener(RegisterAccActivity.this);
        if (isPhone) {
            editAcc.setHint(getString(R.string.register_tips2));
        } else {
            editAcc.setHint(getString(R.string.register_tips15));
        }

        cbx = (CheckBox) findViewById(R.id.cbx);
        // Tapping the label text flips the checkbox, so the label works as part of the checkbox.
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbx.setChecked(!cbx.isChecked());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleMsgpackMsg(int msgType, MsgHeader hdr) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The agreement check comes before input validation, so an unticked box is
                // reported even when the account is empty.
                if (!cbx.isChecked()) {
                    showNotify(R.string.register_tips16);
                    return;
                }
                String acc = editAcc.getText().toString().trim();

                if (isPhone) {
                    if (StringUtils.isEmptyOrNull(acc) || !StringUtils.isPhoneNumber(acc)) {
                        showNotify(R.string.PHONE_NUMBER_2);
                        return;
                    }
                } else {
                    if (!StringUtils.isEmail(acc)) {
                        showNotify(R.string.EMAIL_2);
                        return;
                    }
                }

                // The next screen gets the trimmed account under "acc" and the mode under
                // "isPhone".
                Intent intent = new Intent(this, RegisterPwdActivity.class);
                intent.putExtra("acc", acc);
                intent.putExtra("isPhone", isPhone);
                startActivity(intent);
                break;
            case R.id.layBack:
                onBackPressed();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getUserPrivacy())
                        .putExtra("page_title", getString(R.string.register_tips5)));
                break;
            case R.id.tv_privacy:

                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", OEMConf.showPrivacyUrl())
                        .putExtra("page_title", getString(R.string.register_tips7)));
                break;
        }
    }

    @Override
    public void storagePermissionGuranted(boolean isGranted) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the back action; if no view has focus, getCurrentFocus
        // returns null, and the exception that follows is caught and logged.
        try {
            InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }
}
