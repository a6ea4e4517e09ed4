/*
 * Runs short jobs on a fixed pool of daemon threads with an unbounded queue, so extra jobs wait in
 * the queue.
 */
package com.telberix.agreement.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A shared pool for short background jobs.
 */
public class ThreadPoolUtils {
    /**
     * Clamps the processor count to between 2 and 4: one core gives 2, and eight cores give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "ThreadPoolUtils-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive.
            t.setDaemon(true);
            return t;
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Core and maximum sizes are equal, and idle core threads also end after 30 seconds, so an
        // idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    public static void execute(Runnable runnable) {
        // A null job is ignored rather than passed to the executor.
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
