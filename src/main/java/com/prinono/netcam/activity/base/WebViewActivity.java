/*
 * Opens the page named by the intent extras in an embedded WebView, with JavaScript and DOM
 * storage on and the page fitted to the screen width. init reads the extras, sets up the view and
 * its two clients, and then loads the page. The chrome client feeds the progress bar and, when no
 * title was passed, the title bar. Links with web schemes stay in the view, while other schemes go
 * to the system. Back steps through the page history before leaving, and the view is stopped and
 * destroyed with the screen.
 */
package com.prinono.netcam.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prinono.netcam.R;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

/**
 * Shows a web page: the terms, the privacy policy and the help pages.
 * Extras: "web_url" the page, "page_title" the title (the page's own title when absent),
 * "load_from_cache" true to show a cached copy when there is one.
 */
public class WebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "web_url";
    private static final String EXTRA_TITLE = "page_title";
    private static final String EXTRA_LOAD_FROM_CACHE = "load_from_cache";

    private TitleBar tb_title;
    private ProgressBar pb_web;
    private WebView web_view;
    private boolean hasTitle;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void init() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        pb_web = (ProgressBar) findViewById(R.id.pb_web);
        web_view = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        boolean fromCache = intent.getBooleanExtra(EXTRA_LOAD_FROM_CACHE, false);
        // Kept in a field because onReceivedTitle runs later and must not replace a title the
        // caller chose.
        hasTitle = !TextUtils.isEmpty(title);
        if (hasTitle) {
            tb_title.setTitle(title);
        }
        LogUtils.i(TAG + " load " + url + " fromCache=" + fromCache);

        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when none exists; LOAD_DEFAULT follows the usual cache headers.
        settings.setCacheMode(fromCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // mailto:, tel: and other schemes go to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(TAG + " no app for " + url);
                }
                // Returns true even when no app took the link, so the WebView never tries to load
                // an unknown scheme itself.
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_web.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar shows while loading and hides once it
                // reaches 100.
                pb_web.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!hasTitle && !TextUtils.isEmpty(title)) {
                    tb_title.setTitle(title);
                }
            }
        });

        // Checked after setup, so finish() ends the screen without loading anything when the extra
        // is missing or empty.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG + " no url to show");
            finish();
            return;
        }
        web_view.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when there is no earlier page.
        if (web_view != null && web_view.canGoBack()) {
            web_view.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (web_view != null) {
            // Stopped and destroyed before the base onDestroy, so no page load keeps running after
            // the screen is gone.
            web_view.stopLoading();
            web_view.destroy();
        }
        super.onDestroy();
    }
}
