/*
 * Loads a web page passed in the intent in an embedded WebView and sends payment links to external
 * apps. startWebView builds the top-up URL from a product type and ICCID. init reads "web_url",
 * turns on JavaScript, DOM storage and zoom, and loads the page. The WebViewClient keeps one
 * referer across navigations: known hosts update it, the Alipay and WeChat schemes are handed to
 * the installed app or answered with a toast, and tenpay pages are loaded with that referer as a
 * header. Every other URL stays in the same WebView.
 */
package com.prinono.netcam.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.util.IccidUtil;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewKarlActivity extends BaseActivity {

    public static final String TAG = "WebViewKarlActivity::";

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    @BindView(R.id.web_view)
    WebView web_view;

    String url;
    String title;
    Context mContext;

    /**
     * The URL comes from HtmlUrlGetter using the product type and the ICCID as returned by
     * IccidUtil.getIccid.
     */
    public static void startWebView(Activity fatherActivity, String iccid,int productType) {
        fatherActivity.startActivity(new Intent(fatherActivity, WebViewKarlActivity.class)
                .putExtra("load_from_cache", false)
                .putExtra("web_url", HtmlUrlGetter.getFlowRecharge(productType, IccidUtil.getIccid(iccid)))
                .putExtra("page_title", fatherActivity.getString(R.string.flow_recharge_text)));
    }
    @Override
    protected void init() {
        Log.e(TAG, "qwe....WebViewKarlActivity init()");
        mContext = this;
        // The address that init loads into the WebView at the end of this method.
        url = getIntent().getStringExtra("web_url");
        title = getIntent().getStringExtra("page_title");
        tb_title.setTitle(getString(R.string.flow_recharge_text));
        LogUtils.e(TAG+"::"+url);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setSupportMultipleWindows(true);
        //适应屏幕
        web_view.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, the wide viewport scales the page to the screen width.
        web_view.getSettings().setUseWideViewPort(true);
        //支持缩放
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.setWebViewClient(new WebViewClient() {

            // Kept across page loads so the payment page gets the referer of the last matched host
            String referer = "http://af.cdn.nbm2m.com";

            // Returning true tells the WebView this client handled the navigation; every path does
            // so except the catch block, which returns false so the WebView loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "qwe....shouldOverrideUrlLoading() url=" + url);
                try {
                    Log.i(TAG, "url is " + url);
                    // The referer changes only when a known host appears; otherwise the previous
                    // value, or the initial default, is kept. Example: opening a page on the
                    // second host and then a tenpay page sends that host's origin as Referer.
                    if (url.contains("m2iot.musmoon.com")) {
                        referer = "https://m2iot.musmoon.com";
                    } else if (url.contains("m2iot.xfkwl.shop")) {
                        referer = "https://m2iot.xfkwl.shop";
                    } else if (url.contains("api.zdm2m.com")) {
                        referer = "http://api.zdm2m.com";
                    } else if (url.contains("m2m.sznabao.cn")) {
                        referer = "http://m2m.sznabao.cn";
                    }
                    if (url.contains("alipays://platformapi")) { // 支付宝支付
                        boolean isAliPayInstalled = checkAliPayInstalled(mContext);
                        Log.i(TAG, "alipay is installed ? " + isAliPayInstalled);
                        if (isAliPayInstalled) {
                            // ACTION_VIEW with the scheme URL lets the system open the payment
                            // app.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                        }else {
                            ToastUtil.showToast(mContext, "请先安装支付宝客户端");

                        }
                        // True is returned whether or not the app was found, so the WebView never
                        // tries to load the scheme URL itself.
                        return true;
                    } else if (url.contains("weixin://wap/pay") || url.contains("weixin://dl/business")) { // 微信支付
                        boolean isWxInstalled = isWeixinAvilible(mContext);
                        Log.i(TAG, "weixin is installed ? " + isWxInstalled);
                        if (isWxInstalled) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                        }else {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.INSTALL_WeChat));
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // Reached, for example, if startActivity finds no activity for the scheme.
                    Log.d(TAG, "exception: " + e.toString());
                    return false;
                }
                if (url.contains("https://wx.tenpay.com")){ // 微信支付
                    Log.d(TAG, "qwe....shouldOverrideUrlLoading() referer=" + referer);
                    Map<String, String> map = new HashMap<String, String>();
                    // Sends the referer as an extra HTTP header on this load only.
                    map.put("Referer", referer);
                    view.loadUrl(url,map);
                    return true;
                }
                // Keeps ordinary links inside this WebView instead of opening an external browser.
                view.loadUrl(url);
                return true;
            }
        });


        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Passes the page title to Activity.setTitle; the TitleBar view is not changed
                // here.
                setTitle(title);
            }
        });
        web_view.loadUrl(url);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webview_karl;
    }

    /**
     * Resolves a VIEW intent for the Alipay scheme; a non-null component means some installed app
     * can handle it.
     */
    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans every installed package for the exact WeChat package name; a null list counts as not
     * installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
