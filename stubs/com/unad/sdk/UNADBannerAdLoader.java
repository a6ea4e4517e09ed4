// Stand-in for the UNAD ad SDK (com.unad.sdk), which no package registry serves. There is never an
// ad: load reports "no ad" through the listener's onADError, on the main thread. Only the members
// the app calls.
package com.unad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.unad.sdk.dto.UnadError;

public class UNADBannerAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UNADBannerADListener listener;

    /** Only the listener is used here; there is no ad to put into the container. */
    public UNADBannerAdLoader(Activity activity, String adUnitId, ViewGroup container,
                              UNADBannerADListener listener) {
        this.listener = listener;
    }

    /** Width of the ad view in pixels; no ad view is made. */
    public void setAdWidth(int widthPx) {
    }

    /** Seconds between ad refreshes; there is nothing to refresh. */
    public void setRefreshTime(int seconds) {
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UNADBannerADListener l = listener;
                if (l != null) {
                    l.onADError(new UnadError(UNADSplashAdLoader.NO_AD_CODE, UNADSplashAdLoader.NO_AD_MESSAGE));
                }
            }
        });
    }

    /** Drops a pending report; the listener hears nothing after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public interface UNADBannerADListener {
        void onADError(UnadError error);

        void onADReceive();

        void onADClosed();

        void onADClicked();

        void onADPresent();
    }
}
