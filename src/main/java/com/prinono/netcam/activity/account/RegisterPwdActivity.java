/*
 * Second step of the account registration: takes the checked account and its kind from the extras,
 * asks for the password twice and passes account, password and kind on to RegisterCodeActivity.
 * The eye toggles both fields at once, and the checks stop at the first failure with a notice.
 */
package com.prinono.netcam.activity.account;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.dialog.NotifyDialog;
import com.telberix.agreement.utils.StringUtils;
import com.ys.module.log.LogUtils;
import com.ys.module.util.edit.EditTextUtil;

/**
 * Register, second step: the password of the account that RegisterAccActivity checked (extras
 * "acc" and "isPhone"); RegisterCodeActivity then asks for the code and registers.
 */
public class RegisterPwdActivity extends NotLoginBaseActivity implements View.OnClickListener {
    private String strAcc;
    private boolean isPhone;
    private EditText editPwd;
    private EditText editPwdAgain;
    private ImageView imgPwdEye;
    private NotifyDialog notifyDlg;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register_pwd;
    }

    @Override
    protected void init() {
        Intent in = getIntent();
        strAcc = in.getStringExtra("acc");
        // Defaults to false when the extra is missing, the same value the e-mail registration
        // sends.
        isPhone = in.getBooleanExtra("isPhone", false);
        ((TextView) findViewById(R.id.tv_acc)).setText(strAcc);
        editPwd = (EditText) findViewById(R.id.editPwd);
        editPwdAgain = (EditText) findViewById(R.id.editPwdAgain);
        imgPwdEye = (ImageView) findViewById(R.id.imgPwdEye);
        findViewById(R.id.layBack).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        imgPwdEye.setOnClickListener(this);
    }

    private void showNotify(int resId) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        notifyDlg.show(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layBack:
                onBackPressed();
                break;
            case R.id.imgPwdEye:
                imgPwdEye.setSelected(!imgPwdEye.isSelected());
                EditTextUtil.setPswdVisible(imgPwdEye.isSelected(), editPwd);
                // Both fields take the one eye state, so they are always shown or hidden together.
                EditTextUtil.setPswdVisible(imgPwdEye.isSelected(), editPwdAgain);
                break;
            case R.id.btnOk:
                // Not trimmed: spaces count toward the 6 to 12 characters and must match in both
                // fields.
                String pwd = editPwd.getText().toString();
                if (!StringUtils.isLength6To12(pwd)) {
                    showNotify(R.string.PASSWORD_LESSTHAN_SIX);
                    return;
                }
                // The length is checked first, so a short password is reported as such even when
                // the two fields differ.
                if (!pwd.equals(editPwdAgain.getText().toString())) {
                    showNotify(R.string.account_password_differ);
                    return;
                }
                LogUtils.i(TAG + " password set for " + strAcc);
                // This screen stays open, so back from the code screen returns to the filled
                // fields.
                startActivity(new Intent(this, RegisterCodeActivity.class)
                        .putExtra("acc", strAcc)
                        .putExtra("pwd", pwd)
                        .putExtra("isPhone", isPhone));
                break;
        }
    }

    @Override
    public void storagePermissionGuranted(boolean isGranted) {
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the back step; a failure there is only logged.
        super.onBackPressed();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
