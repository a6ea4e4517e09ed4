package com.prinono.netcam.activity;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.account.LoginActivity;
import com.prinono.netcam.activity.account.RegisterEmailActivity;
import com.prinono.netcam.dialog.HLPermDialog;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;

/**
 * Entry screen while logged out (SplashActivity starts it): asks once for consent to the terms and
 * the privacy policy, then leads to login or registration.
 */
public class GuideActivity extends BaseActivity {
    /** Set once the user accepted the terms and the privacy policy. */
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private HLPermDialog permDialog;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void init() {
        findViewById(R.id.btn_guide_login).setOnClickListener(v -> showActivity(LoginActivity.class));
        findViewById(R.id.btn_guide_register).setOnClickListener(v -> showActivity(RegisterEmailActivity.class));
        if (!PreferenceUtil.getBoolean(KEY_PRIVACY_AGREED)) {
            showConsent();
        }
    }

    private void showConsent() {
        permDialog = new HLPermDialog(this);
        permDialog.setDelegate(result -> {
            LogUtils.i(TAG + " consent result " + result);
            if (result == 1) {
                PreferenceUtil.saveBoolean(KEY_PRIVACY_AGREED, true);
            } else {
                // Without consent the app is not used.
                finish();
            }
        });
        permDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (permDialog != null && permDialog.isShowing()) {
            permDialog.dismiss();
        }
        super.onDestroy();
    }
}
