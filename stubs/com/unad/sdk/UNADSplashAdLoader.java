// Stand-in for the UNAD ad SDK (com.unad.sdk), which no package registry serves. There is never an
// ad: loadAD reports "no ad" through the listener's onADError, on the main thread. Only the
// members the app calls.
package com.unad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.unad.sdk.dto.UnadError;

public class UNADSplashAdLoader {
    static final int NO_AD_CODE = 1;
    static final String NO_AD_MESSAGE = "no ad";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UNADSplashADListener listener;

    /**
     * Only the listener is used here; the other arguments describe the ad placement and its
     * look, and there is no ad to place.
     */
    public UNADSplashAdLoader(Activity activity, String adUnitId, ViewGroup container, int arg3,
                              boolean arg4, int logoRes, int arg6, UNADSplashADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UNADSplashADListener l = listener;
                if (l != null) {
                    l.onADError(new UnadError(NO_AD_CODE, NO_AD_MESSAGE));
                }
            }
        });
    }

    /** Nothing was received, so there is nothing to show. */
    public void showAD() {
    }

    /** Drops a pending report; the listener hears nothing after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public interface UNADSplashADListener {
        void onADReceive(long loadTimestamp);

        void onADPresent();

        void onADTick(long millisUntilFinished);

        void onADClicked();

        void onADDismissed();

        void onADError(UnadError error);
    }
}
