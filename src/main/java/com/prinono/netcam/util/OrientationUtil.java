/*
 * Turns raw sensor angles into ActivityInfo screen-orientation constants and tells registered
 * listeners when the result changes. One shared instance is built on the app context, and the
 * followSystem value of the first getInstance call is the one kept. Events are ignored when
 * followSystem is set and system auto-rotate is off, and handling is limited to one event per
 * second. The listener list is guarded by the instance lock; removing the last listener disables
 * the sensor, and this class never calls enable itself.
 */
package com.prinono.netcam.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.telberix.agreement.BaseApp;
import com.telberix.agreement.utils.ContextUtils;

import java.util.ArrayList;

public class OrientationUtil extends OrientationEventListener {
    private static OrientationUtil instance;
    private boolean followSystem;
    private Context ctx;
    private int mOrientation = -1;
    private ArrayList<OrientationListener> list;
    private static long time;
    /**
     * Minimum gap in milliseconds between two handled events.
     */
    private final long changeInterval = 1000;
    private long lastChangeTime = 0;

    private OrientationUtil(Context context, boolean followSystem) {
        super(context);
        ctx = context;
        this.followSystem = followSystem;
        list = new ArrayList<>();
    }

    /**
     * Only the first call creates the instance, so later followSystem arguments are ignored.
     */
    public static OrientationUtil getInstance(boolean followSystem){
        if(instance==null){
            BaseApp context = ContextUtils.getContext();
            instance = new OrientationUtil(context, followSystem);
        }
        return instance;
    }

    public static OrientationUtil getInstance(){
        return getInstance(true);
    }

    public synchronized void addCallback(OrientationListener orientationListener) {
        if(orientationListener != null && !list.contains(orientationListener)){
            list.add(orientationListener);
        }
    }

    /**
     * Stops sensor events once no listener is left.
     */
    public synchronized void removeCallback(OrientationListener orientationListener) {
        list.remove(orientationListener);
        if(list.size() == 0){
            disable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {

        //判断是否执行传感器切换
        if(followSystem){
            // The setting is read on every event; if it is missing it counts as 0, meaning
            // auto-rotate is off.
            if(Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,0) == 0){
                return;
            }
        }

        //判断值有效性
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        //执行回调接口
        time = System.currentTimeMillis();
        // The first event only starts the clock and then returns, because its gap is 0; after
        // that, events less than 1000 ms after the last handled one are dropped.
        if(lastChangeTime==0){
            lastChangeTime = time;
        }
        if(time-lastChangeTime<changeInterval){
            return;
        }
        lastChangeTime = time;

        int lastScreenOrientation = mOrientation;
        //225~315 为横屏方向
        int screenHorizontalTop = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        //竖屏方向
        if (((orientation > 0) && (orientation <= 45)) || (orientation > 315)) {
            screenHorizontalTop = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else if (orientation <= 225) {
            if ((orientation > 45) && (orientation <= 135)) {
                //反向横屏
                screenHorizontalTop = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (orientation > 135) {
                //反向竖屏
                screenHorizontalTop = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                //角度为0时保持上次方向
                screenHorizontalTop = lastScreenOrientation;
            }
        }

        // Listeners are only called on a change; the list is copied under the lock so callbacks
        // run without holding it and may add or remove listeners.
        if (screenHorizontalTop != lastScreenOrientation) {
            ArrayList<OrientationListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(list);
            }
            for (OrientationListener listener : copy) {
                listener.onOrientationChanged(screenHorizontalTop);
            }
        }

        // Stored even when unchanged, so the next comparison uses the latest result.
        mOrientation = screenHorizontalTop;
    }
}
