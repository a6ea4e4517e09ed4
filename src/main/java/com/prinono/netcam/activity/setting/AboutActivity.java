/*
 * Fills the About screen once in init: the version line, a red dot from the stored upgrade flag,
 * and three rows that either start an AutoUpdate check or open WebViewActivity with a page URL and
 * a title.
 */
package com.prinono.netcam.activity.setting;

import android.content.Intent;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.versionManage.AutoUpdate;
import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.Utils;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.item.YscocoItemRelativiLayout;

/**
 * About the app: its version, an update check (AutoUpdate), the terms and the privacy policy.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, Utils.getVersion(this)));
        YscocoItemRelativiLayout rl_update = (YscocoItemRelativiLayout) findViewById(R.id.rl_check_update);
        rl_update.showRedDot(PreferenceUtil.getIsNeedUpgrade(this));
        rl_update.setOnClickListener(v -> new AutoUpdate(this, true));
        // Both pages pass "load_from_cache" as true; the terms row takes its URL from
        // HtmlUrlGetter.getUserPrivacy(), while the privacy row takes it from
        // OEMConf.showPrivacyUrl().
        findViewById(R.id.rl_terms).setOnClickListener(v -> startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("load_from_cache", true)
                .putExtra("web_url", HtmlUrlGetter.getUserPrivacy())
                .putExtra("page_title", getString(R.string.TERM_OF_USE))));
        findViewById(R.id.rl_privacy).setOnClickListener(v -> startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("load_from_cache", true)
                .putExtra("web_url", OEMConf.showPrivacyUrl())
                .putExtra("page_title", getString(R.string.Privacy_Policy))));
    }
}
