package com.telberix.agreement.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground (some activity started) or in the background, from
 * the activity lifecycle of the Application; BaseApp.onCreate registers it with init(this).
 * Listeners hear each change on the main thread. Also remembers the resumed activity's class name.
 */
public class AppBackgroundChecker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppBackgroundChecker";

    public interface AppBackgroundListener {
        void onAppBackgroundStateChanged(boolean isBackground);
    }

    private static volatile AppBackgroundChecker sInstance;

    private final CopyOnWriteArrayList<AppBackgroundListener> mListeners = new CopyOnWriteArrayList<>();
    private Application mApplication;
    private int mStartedCount;
    private volatile String mTopActivity;

    public static AppBackgroundChecker getInstance() {
        if (sInstance == null) {
            synchronized (AppBackgroundChecker.class) {
                if (sInstance == null) {
                    sInstance = new AppBackgroundChecker();
                }
            }
        }
        return sInstance;
    }

    private AppBackgroundChecker() {
    }

    /** Starts following the activities of app; later calls do nothing. */
    public synchronized void init(Application app) {
        if (mApplication != null || app == null) return;
        mApplication = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    /** True while no activity is started. Before init the app counts as in the foreground. */
    public synchronized boolean isBackground() {
        return mApplication != null && mStartedCount == 0;
    }

    public void addAppBackgroundListener(AppBackgroundListener listener) {
        if (listener != null) mListeners.addIfAbsent(listener);
    }

    public void removeAppBackgroundListener(AppBackgroundListener listener) {
        mListeners.remove(listener);
    }

    /** Class name of the last resumed activity, or what setTopActivity set since. */
    public String getTopActivity() {
        return mTopActivity;
    }

    public void setTopActivity(String className) {
        mTopActivity = className;
    }

    private void notifyListeners(boolean isBackground) {
        Log.i(TAG, isBackground ? "app to background" : "app to foreground");
        for (AppBackgroundListener listener : mListeners) {
            listener.onAppBackgroundStateChanged(isBackground);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean changed;
        synchronized (this) {
            mStartedCount++;
            changed = mStartedCount == 1;
        }
        if (changed) notifyListeners(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean changed;
        synchronized (this) {
            if (mStartedCount == 0) return;
            mStartedCount--;
            changed = mStartedCount == 0;
        }
        if (changed) notifyListeners(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
