/*
 * Keeps recorded segments for the whole process, keyed by day. getInstance creates the single
 * instance on first use, and addDateList merges each batch into that day's list, so the batches
 * for one day build up in the order they arrive.
 */
package com.prinono.netcam.activity.device.bean;

import com.telberix.agreement.msgpack.bean.MsgTimeData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Recorded segments by day ("yyyy-MM-dd"), as PuzzleHistory's parsers file them.
 */
public class HistoryVideoContainer {
    private static volatile HistoryVideoContainer instance;

    private final ConcurrentHashMap<String, ArrayList<MsgTimeData>> dateMap = new ConcurrentHashMap<>();

    public static HistoryVideoContainer getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // instance is published.
        if (instance == null) {
            synchronized (HistoryVideoContainer.class) {
                if (instance == null) {
                    instance = new HistoryVideoContainer();
                }
            }
        }
        return instance;
    }

    private HistoryVideoContainer() {
    }

    /**
     * Adds the day's segments to those already kept for it.
     */
    public synchronized void addDateList(String date, ArrayList<MsgTimeData> list) {
        if (date == null || list == null) return;
        ArrayList<MsgTimeData> day = dateMap.get(date);
        if (day == null) {
            dateMap.put(date, new ArrayList<>(list));
        } else {
            // Duplicates are not removed, so a batch that is added twice is kept twice.
            day.addAll(list);
        }
    }
}
