/*
 * Runs tasks one at a time, in submission order, on a single daemon thread, so a slow task delays
 * every later one.
 */
package com.ralbetec.jalnoren.base.proxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background worker for short tasks off the main thread. */
public class ThreadManager {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bb-worker");
        t.setDaemon(true);
        return t;
    });

    public static void run(Runnable task) {
        worker.execute(task);
    }
}
