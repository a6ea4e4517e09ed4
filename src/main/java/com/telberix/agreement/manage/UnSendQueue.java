package com.telberix.agreement.manage;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Requests waiting for a usable session. A request older than MAX_REMAIN_TIME is dropped when it
 * comes up, so a late login does not replay stale commands.
 */
public class UnSendQueue {
    private static final long MAX_REMAIN_TIME = 10 * 1000;

    private static volatile UnSendQueue sInstance;

    private final ConcurrentLinkedQueue<Item> mQueue = new ConcurrentLinkedQueue<>();

    private static class Item {
        final byte[] bytes;
        final long addedAt;

        Item(byte[] bytes) {
            this.bytes = bytes;
            this.addedAt = SystemClock.elapsedRealtime();
        }
    }

    public static UnSendQueue getInstance() {
        if (sInstance == null) {
            synchronized (UnSendQueue.class) {
                if (sInstance == null) {
                    sInstance = new UnSendQueue();
                }
            }
        }
        return sInstance;
    }

    private UnSendQueue() {
    }

    public void addQueue(byte[] bytes) {
        if (bytes != null) {
            mQueue.offer(new Item(bytes));
        }
    }

    /**
     * The oldest request still fresh, or null when none is left.
     */
    public byte[] pollBytes() {
        Item item;
        long now = SystemClock.elapsedRealtime();
        while ((item = mQueue.poll()) != null) {
            if (now - item.addedAt <= MAX_REMAIN_TIME) {
                return item.bytes;
            }
        }
        return null;
    }

    public void clear() {
        mQueue.clear();
    }
}
