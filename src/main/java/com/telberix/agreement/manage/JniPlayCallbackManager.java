/*
 * Keeps one process-wide instance that starts the native play library once and fans native
 * messages out to registered listeners. getInstance builds the instance lazily with double-checked
 * locking and then calls ensureLoaded, which initialises the library only in the main process and
 * passes the instance as its context. Listeners sit in a copy-on-write list, so adding or removing
 * one during dispatch does not disturb the loop in progress.
 */
package com.telberix.agreement.manage;

import android.content.ContextWrapper;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.BaseApp;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.Utils;
import com.ys.module.log.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class JniPlayCallbackManager extends ContextWrapper {

    private static final String TAG = "JniPlayCallbackManager";
    /**
     * Volatile, so the unlocked read in getInstance sees either null or a fully built instance.
     */
    private static volatile JniPlayCallbackManager sInstance;
    private CopyOnWriteArrayList<Callback> mJniPlayListeners = new CopyOnWriteArrayList<>();

    private JniPlayCallbackManager() {
        // Wraps the application context, so the instance itself can be handed to NativeInit as a
        // Context.
        super(ContextUtils.getContext());
    }

    public static JniPlayCallbackManager getInstance() {
        if (sInstance == null) {
            synchronized (JniPlayCallbackManager.class) {
                if (sInstance == null)
                    sInstance = new JniPlayCallbackManager();
            }
        }
        // Runs on every call; once the flag is set it costs one field read.
        ensureLoaded();
        return sInstance;
    }

    public static void ensureLoaded() {
        if (!JniPlay.sNativeLibraryInited) {
            synchronized (JniPlay.class) {
                if (!JniPlay.sNativeLibraryInited) {
                    try {
                        boolean isInMainProcess = Utils.isInMainProcess(ContextUtils.getContext());
                        //只在主进程中初始化native库
                        if (isInMainProcess) {
                            // The flag is set before NativeInit runs, so an exception thrown by
                            // NativeInit still counts as initialised and init is not attempted
                            // again.
                            JniPlay.sNativeLibraryInited = true;
                            //初始化
                            BaseApp.isNativeInit = JniPlay.NativeInit(sInstance, false, PathGetter.getSmartCallPath());
                            //设置默认输出音量
                            JniPlay.SetDefaultOutputVolumeScale(3.0F);
                            JniPlay.EnableLog(true);
                        } else {
                            // The flag stays false outside the main process, so every later call
                            // repeats the process check and the log line.
                            BaseApp.isNativeInit = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("NativeInit error:" + e.getMessage());
                    }
                    LogUtils.i("JniPlayNativeInit should only init once duration application lifecycle." +
                            "init success:" + BaseApp.isNativeInit);
                }
            }
        }
    }

    /**
     * 将收到的消息分发给所有回调
     *
     * @param who_sended_bytes 消息类型
     * @param bytes            消息数据
     */
    private void handleMsg(int who_sended_bytes, final byte[] bytes) {
        for (Callback listener : mJniPlayListeners) {
            // Each listener's exception is caught here, so the remaining listeners still receive
            // the message.
            try {
                listener.handleMsg(who_sended_bytes, bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addJniPlayCallback(Callback listener) {
        // addIfAbsent keeps a listener registered at most once, so it is not called twice for one
        // message.
        mJniPlayListeners.addIfAbsent(listener);
    }

    public void removeJniPlayCallback(Callback listener) {
        mJniPlayListeners.remove(listener);
    }

    public interface Callback {
        /**
         * 收到消息时回调
         *
         * @param who_sended_bytes 消息类型
         * @param bytes            消息数据
         */
        void handleMsg(int who_sended_bytes, final byte[] bytes);
    }
}
