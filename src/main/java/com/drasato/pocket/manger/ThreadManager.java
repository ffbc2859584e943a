/*
 * Lazily builds one shared pool of five daemon threads named long-pool-1, long-pool-2 and so on.
 * Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the queue
 * rather than starting more threads.
 */
package com.drasato.pocket.manger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker pool for network and disk work that may take long.
 */
public class ThreadManager {
    private static final int POOL_SIZE = 5;
    private static ThreadPoolExecutor sLongPool;

    /**
     * synchronized, so concurrent first callers still create only one pool.
     */
    public static synchronized ThreadPoolExecutor getLongPool() {
        if (sLongPool == null) {
            sLongPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "long-pool-" + count.incrementAndGet());
                    // Daemon threads do not keep the JVM alive once only they remain.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sLongPool;
    }
}
