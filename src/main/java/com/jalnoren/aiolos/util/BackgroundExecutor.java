/*
 * One eager instance owns a single-thread executor, so tasks run one at a time in submission
 * order; UserActiveReporter depends on that to store a row before reporting.
 */
package com.jalnoren.aiolos.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one worker thread: database work runs on it in order.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
