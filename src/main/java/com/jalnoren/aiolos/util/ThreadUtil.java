/*
 * A handler on the main looper, made at class load, runs each DelayedTask on the main thread after
 * its delay; without a delay the task waits RETRY_DELAY, 3 000 ms.
 */
package com.jalnoren.aiolos.util;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.aiolos.interfaces.DelayedTask;

/**
 * Runs delayed tasks on the main thread.
 */
public class ThreadUtil {
    /** The delay (ms) of a retry. */
    public static final long RETRY_DELAY = 3000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(final DelayedTask task, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delayMillis);
    }

    public static void postDelayed(DelayedTask task) {
        postDelayed(task, RETRY_DELAY);
    }
}
