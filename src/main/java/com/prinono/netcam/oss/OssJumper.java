/*
 * Opens a cloud-storage web page once its prerequisites are in place. A caller sets up
 * OssJumperBuilder and calls jump(), which runs a chain of steps: network check, service address,
 * cloud login, an AI login for page 5 only, and finally open(). Each step that waits on a reply
 * posts the next step through mainHandler, so login(), open() and fail() run on the main looper. A
 * missing network ends the chain silently, and a failed login ends it with a toast.
 */
package com.prinono.netcam.oss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telberix.agreement.config.HtmlUrlGetter;
import com.telberix.agreement.msgpack.dp.RobotAddressV2;
import com.telberix.agreement.oss.Oss;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.ys.module.log.LogUtils;

/**
 * Opens a cloud-storage web page in WebViewActivity. Pages (HtmlUrlGetter.getOssPageUrlByType):
 * 1 the account's devices, 3 the price list of cid, 4 cid's service state (the price list while
 * it needs paying), 5 the promotions. The pages need the web-service address and a cloud login,
 * which are fetched first when missing; page 5 also needs the AI-service login.
 */
public class OssJumper {
    private static final String TAG = "OssJumper";
    private static final String EXTRA_URL = "web_url";
    private static final String EXTRA_TITLE = "page_title";

    private final Context context;
    private final int pageType;
    private final String cid;
    private final String title;
    /**
     * Whatever thread the address and login callbacks arrive on, posting here moves the next step
     * onto the main thread, where startActivity and the toast run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OssJumper(OssJumperBuilder builder) {
        this.context = builder.context;
        this.pageType = builder.pageType;
        this.cid = builder.cid;
        this.title = builder.title;
    }

    public static class OssJumperBuilder {
        private final Context context;
        /**
         * With no setters called, the builder opens page 1 (the account's devices) with an empty
         * cid.
         */
        private int pageType = 1;
        private String cid = "";
        private String title;

        public OssJumperBuilder(Context context) {
            this.context = context;
        }

        public OssJumperBuilder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public OssJumperBuilder setCid(String cid) {
            // A null cid is stored as "", so the URL builder never receives null.
            this.cid = cid == null ? "" : cid;
            return this;
        }

        /** The page's title; the page's own title when not set. */
        public OssJumperBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OssJumper build() {
            return new OssJumper(this);
        }
    }

    public void jump() {
        // Without a network nothing happens: no toast, no callback.
        if (!Oss.get().hasNetWord()) return;
        if (TextUtils.isEmpty(RobotAddressV2.get().getFinalAddress())) {
            // The address is fetched first, and login starts only after the reply is posted back.
            RobotAddressV2.get().requestAddress(address -> mainHandler.post(this::login));
        } else {
            login();
        }
    }

    private void login() {
        // An existing cloud session skips straight to the AI-login check.
        if (Oss.get().isLogin()) {
            aiLoginIfNeeded();
            return;
        }
        Oss.get().login(token -> mainHandler.post(() -> {
            // A null token means the login failed, so the chain stops with a toast.
            if (token == null) {
                fail();
            } else {
                aiLoginIfNeeded();
            }
        }));
    }

    private void aiLoginIfNeeded() {
        // Only page 5 needs the AI login, and only while totalToken is still null.
        if (pageType != 5 || Oss.get().totalToken != null) {
            open();
            return;
        }
        Oss.get().loginAi(token -> mainHandler.post(() -> {
            if (token == null) {
                fail();
            } else {
                open();
            }
        }));
    }

    private void open() {
        // The chain may finish after the calling screen has closed, so no page is started from a
        // finishing activity.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        String url = HtmlUrlGetter.getOssPageUrlByType(pageType, cid);
        LogUtils.i(TAG + " page " + pageType + " " + url);
        Intent intent = new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
        if (!TextUtils.isEmpty(title)) intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void fail() {
        LogUtils.e(TAG + " no cloud login for page " + pageType);
        ToastUtil.showFailToast(context, context.getString(R.string.cloud_page_fail));
    }
}
