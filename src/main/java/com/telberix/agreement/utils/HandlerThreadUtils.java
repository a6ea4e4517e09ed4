package com.telberix.agreement.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One shared background thread with a Handler (mHandler) for small jobs and timers, and a Handler
 * on the main thread (mMainThreadHandler).
 */
public class HandlerThreadUtils {
    private static final HandlerThread sThread = startThread();

    public static final Handler mHandler = new Handler(sThread.getLooper());

    public static final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private static HandlerThread startThread() {
        HandlerThread thread = new HandlerThread("HandlerThreadUtils");
        thread.start();
        return thread;
    }

    /** Runs the job on the background thread. */
    public static void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
