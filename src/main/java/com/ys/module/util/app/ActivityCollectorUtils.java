package com.ys.module.util.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities, oldest first. BaseActivity adds each activity in onCreate and
 * removes it in onDestroy; the newest one is the top.
 */
public class ActivityCollectorUtils {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** True when activity is the newest live activity (the one on top). */
    public static synchronized boolean isFirst(Activity activity) {
        return activity != null && !activities.isEmpty()
                && activities.get(activities.size() - 1) == activity;
    }

    /** Finishes every activity. */
    public static synchronized void finishAll() {
        for (Activity a : new ArrayList<>(activities)) {
            finish(a);
        }
        activities.clear();
    }

    /** Finishes every activity except the top one. */
    public static synchronized void finishOther() {
        if (activities.isEmpty()) return;
        Activity top = activities.get(activities.size() - 1);
        for (Activity a : new ArrayList<>(activities)) {
            if (a != top) {
                finish(a);
                activities.remove(a);
            }
        }
    }

    /** Finishes every live instance of cls. */
    public static synchronized void finishActivity(Class<?> cls) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass().equals(cls)) {
                finish(a);
                activities.remove(a);
            }
        }
    }

    /**
     * Finishes the activities above the newest instance of cls, so that one is on top again.
     * Without a live instance of cls every activity is finished.
     */
    public static synchronized void finishActivityTop(Class<?> cls) {
        int keep = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                keep = i;
                break;
            }
        }
        for (int i = activities.size() - 1; i > keep; i--) {
            finish(activities.remove(i));
        }
    }

    private static void finish(Activity a) {
        if (!a.isFinishing()) {
            a.finish();
        }
    }
}
