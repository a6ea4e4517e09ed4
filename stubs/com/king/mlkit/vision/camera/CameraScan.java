// Stand-in for com.king.mlkit.vision.camera.CameraScan (MLKit camera scanning library), which no
// package registry this build uses serves. The camera is a device this build does not have: no
// frame arrives by itself. A test hands frames in with analyzeFrame, as the camera would; each is
// given to the analyzer, and what it finds goes to the result callback on the main thread, with a
// beep and a vibration when asked for. Only the members the app calls, plus analyzeFrame.
package com.king.mlkit.vision.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.config.CameraConfig;

public class CameraScan<T> {

    private static final String TAG = "CameraScan";
    private static final long VIBRATE_MS = 200L;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playBeep;
    private boolean vibrate;
    private boolean needTouchZoom;
    private float darkLightLux;
    private float brightLightLux;
    private CameraConfig cameraConfig;
    private OnScanResultCallback<T> onScanResultCallback;
    private Analyzer<T> analyzer;
    private volatile boolean started;
    private ToneGenerator toneGenerator;

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);
    }

    public CameraScan(Context context) {
        this.context = context.getApplicationContext();
    }

    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan<T> setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CameraScan<T> setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        return this;
    }

    public CameraScan<T> setNeedTouchZoom(boolean needTouchZoom) {
        this.needTouchZoom = needTouchZoom;
        return this;
    }

    /** Below this light the torch would be offered; there is no light sensor here. */
    public CameraScan<T> setDarkLightLux(float lux) {
        this.darkLightLux = lux;
        return this;
    }

    public CameraScan<T> setBrightLightLux(float lux) {
        this.brightLightLux = lux;
        return this;
    }

    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.onScanResultCallback = callback;
        return this;
    }

    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public void startCamera() {
        started = true;
        Log.d(TAG, "startCamera: config=" + cameraConfig + " touchZoom=" + needTouchZoom
                + " lux=" + darkLightLux + ".." + brightLightLux);
    }

    public void release() {
        started = false;
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /**
     * One frame from the camera. Ignored while the camera is not started or no analyzer is set.
     * Returns whether the analyzer found something in it.
     */
    public boolean analyzeFrame(Bitmap frame) {
        Analyzer<T> current = analyzer;
        if (!started || current == null || frame == null) {
            return false;
        }
        final AnalyzeResult<T> result = current.analyze(frame);
        if (result == null) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(result);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }
        return true;
    }

    private void deliver(AnalyzeResult<T> result) {
        OnScanResultCallback<T> callback = onScanResultCallback;
        if (!started || callback == null) {
            return;
        }
        if (playBeep) {
            try {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } catch (RuntimeException e) {
                Log.e(TAG, "beep: " + e.getMessage());
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_MS);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "vibrate: " + e.getMessage());
            }
        }
        callback.onScanResultCallback(result);
    }
}
