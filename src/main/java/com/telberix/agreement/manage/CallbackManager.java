package com.telberix.agreement.manage;

import android.os.Handler;
import android.os.Looper;

import com.telberix.agreement.listener.RequestCallback;
import com.telberix.agreement.listener.RobotSyncCallBack;
import com.ys.module.log.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the native link reports to the screens, on the main thread: every event to the
 * RequestCallback observers, and the data point messages also to the RobotSyncCallBack ones.
 * An observer registered twice is called once.
 */
public class CallbackManager {
    private static volatile CallbackManager sInstance;

    private final CopyOnWriteArrayList<RequestCallback> mObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<RobotSyncCallBack> mDPObservers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static CallbackManager getInstance() {
        if (sInstance == null) {
            synchronized (CallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new CallbackManager();
                }
            }
        }
        return sInstance;
    }

    private CallbackManager() {
    }

    public void addObserver(RequestCallback observer) {
        if (observer != null) mObservers.addIfAbsent(observer);
    }

    public void delObserver(RequestCallback observer) {
        mObservers.remove(observer);
    }

    public void addDPObserver(RobotSyncCallBack observer) {
        if (observer != null) mDPObservers.addIfAbsent(observer);
    }

    public void removeDPObserver(RobotSyncCallBack observer) {
        mDPObservers.remove(observer);
    }

    /**
     * Tells every RequestCallback observer: type is a CallMessageCallBack.MSG_TO_UI ordinal.
     */
    void notifyObservers(final int type, final Object body) {
        mMainHandler.post(() -> {
            for (RequestCallback observer : mObservers) {
                try {
                    observer.handleMsg(type, body);
                } catch (Exception e) {
                    LogUtils.e("CallbackManager " + observer + " failed on " + type + ": " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells every RobotSyncCallBack observer about a data point message.
     */
    void notifyDPObservers(final int msgId, final byte[] bytes) {
        mMainHandler.post(() -> {
            for (RobotSyncCallBack observer : mDPObservers) {
                try {
                    observer.onSyncData(msgId, bytes);
                } catch (Exception e) {
                    LogUtils.e("CallbackManager " + observer + " failed on " + msgId + ": " + e);
                    e.printStackTrace();
                }
            }
        });
    }
}
