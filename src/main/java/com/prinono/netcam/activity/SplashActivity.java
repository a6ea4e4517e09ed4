/*
 * Launch screen that decides where the app goes next. With no session (logged out or an empty
 * session id), it opens GuideActivity after one second. When MyApp.isAdTime() is true, it opens
 * HomeActivity after one second. Otherwise it loads a splash ad into layAd and opens HomeActivity
 * when the ad is dismissed or fails, with a twenty second timer as a fallback. isNeedGo stops the
 * ad callbacks and timers from opening HomeActivity twice, and onDestroy cancels pending timers
 * and releases the ad loader.
 */
package com.prinono.netcam.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.home.HomeActivity;
import com.unad.sdk.UNADSplashAdLoader;
import com.unad.sdk.dto.UnadError;
import com.ys.module.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity implements UNADSplashAdLoader.UNADSplashADListener {
    @BindView(R.id.layAd)    LinearLayout layAd;
    @BindView(R.id.layApp)    FrameLayout layApp;
    private UNADSplashAdLoader unadSplashAdLoader;
    /**
     * Guards showAD so that a repeated onADReceive does not show the ad again.
     */
    private boolean isShowAd = false;
    /**
     * True from init until an ad callback takes the app home. The delayed Home navigation checks
     * it and does nothing once a callback has already left.
     */
    private boolean isNeedGo;
    private final Handler handler = new Handler();

    @Override
    protected int setLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {
        ContextUtils.getContext().init();
        isNeedGo=true;
        if (PreferenceUtil.getIsLogout(this) || TextUtils.isEmpty(PreferenceUtil.getSessionId(this))) {
            handler.postDelayed(() -> {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                finish();
            },1000);
        }else if(MyApp.isAdTime()){
            handler.postDelayed(() -> {
                if(!isNeedGo)return;
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            },1000);
        }else{
            initAd();
            handler.postDelayed(() -> {
                if(!isNeedGo)return;
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            },20000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the default handling, Home is consumed by returning true, and every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks keeps a pending delayed navigation from starting an activity
        // after this one is gone.
        handler.removeCallbacksAndMessages(null);
        if (unadSplashAdLoader != null) {
            unadSplashAdLoader.destroy();
        }
    }

    private void initAd() {
        unadSplashAdLoader = new UNADSplashAdLoader(this,
                "YOUR_AD_UNIT_ID",
                layAd,
                0,
                true,
                R.mipmap.ico_splash_logo,
                0,
                this
        );
        unadSplashAdLoader.loadAD();
    }

    @Override
    public void onADReceive(long loadTimestamp) {
        Log.e(TAG,"qwe...onADReceive() isShowAd="+isShowAd);
        if (!isShowAd) {
            isShowAd = true;
            // Hides the app layout so the ad in layAd is what shows.
            layApp.setVisibility(View.GONE);
            unadSplashAdLoader.showAD();
        }
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADDismissed() {
        if(!isNeedGo)return;
        isNeedGo=false;
        Log.e(TAG,"qwe...onADDismissed()");
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onADError(UnadError error) {
        if(!isNeedGo)return;
        isNeedGo=false;
        Log.e(TAG,"qwe...onADError() code="+error.getCode()+" msg="+error.getMessage());
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }
}
