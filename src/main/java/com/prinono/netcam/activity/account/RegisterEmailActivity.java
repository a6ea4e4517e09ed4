/*
 * First step of e-mail registration: checks consent, address and password, then passes the address
 * and password with isPhone false to RegisterCodeActivity. The area row opens AreaPicker; its
 * callback refreshes the row text and the mobile option, which is visible only for the CN area.
 * The two document links open in WebViewActivity.
 */
package com.prinono.netcam.activity.account;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.log.LogUtils;
import com.ys.module.util.edit.EditTextUtil;

/**
 * Register with an e-mail address and a password in one step, in the chosen country / region;
 * RegisterCodeActivity then sends the code to the address and registers. In the CN area
 * "register by mobile" leads to the phone registration (RegisterAccActivity).
 */
public class RegisterEmailActivity extends NotLoginBaseActivity implements View.OnClickListener {
    ImageView iv_pwd;
    YscocoItemRelativiLayout rl_country_code;

    private EditText editEmail;
    private EditText editPwd;
    private CheckBox cbx;
    private NotifyDialog notifyDlg;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register_email;
    }

    @Override
    protected void init() {
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPwd = (EditText) findViewById(R.id.editPwd);
        cbx = (CheckBox) findViewById(R.id.cbx);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        // The text beside the box toggles it too, giving a larger target.
        findViewById(R.id.tv_agree).setOnClickListener(v -> cbx.setChecked(!cbx.isChecked()));
        // The callback runs after AreaPicker stored the pick, so showArea reads the new code.
        rl_country_code.setOnClickListener(v -> AreaPicker.show(this, code -> showArea()));
        showArea();
    }

    private void showArea() {
        rl_country_code.setRightText(AreaPicker.currentAreaName(this));
        // Phone accounts exist only in the CN area.
        findViewById(R.id.register_by_mobile).setVisibility("CN".equals(PreferenceUtil.getAreaCode()) ? View.VISIBLE : View.GONE);
    }

    private void showNotify(int resId) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        // One dialog is reused for every notice.
        notifyDlg.show(resId);
    }

    /** iv_pwd, iv_back and register_by_mobile. */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd:
                iv_pwd.setSelected(!iv_pwd.isSelected());
                EditTextUtil.setPswdVisible(iv_pwd.isSelected(), editPwd);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // This screen is finished, so back from the phone registration does not return to the
            // e-mail form.
            case R.id.register_by_mobile:
                startActivity(new Intent(this, RegisterAccActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                submit();
                break;
            case R.id.tv_agreement:
                // Both pages open in WebViewActivity with caching allowed; only the address and
                // title differ.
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

    private void submit() {
        // Consent is checked before the fields, so an unchecked box is reported even when the
        // fields are empty.
        if (!cbx.isChecked()) {
            showNotify(R.string.register_tips16);
            return;
        }
        // The address is trimmed but the password is not, so spaces in the password count toward
        // its 6 to 12 characters.
        String email = editEmail.getText().toString().trim();
        if (!StringUtils.isEmail(email)) {
            showNotify(R.string.EMAIL_2);
            return;
        }
        String pwd = editPwd.getText().toString();
        if (!StringUtils.isLength6To12(pwd)) {
            showNotify(R.string.PASSWORD_LESSTHAN_SIX);
            return;
        }
        // This screen is not finished, so back from the code screen returns here with the fields
        // still filled.
        startActivity(new Intent(this, RegisterCodeActivity.class)
                .putExtra("acc", email)
                .putExtra("pwd", pwd)
                .putExtra("isPhone", false));
    }

    @Override
    public void storagePermissionGuranted(boolean isGranted) {
    }

    @Override
    public void onBackPressed() {
        // After the back step the keyboard is hidden for the e-mail field's window; a failure
        // there is only logged.
        super.onBackPressed();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
