/*
 * Posts work to the main thread through one Handler bound to the main Looper at class load.
 */
package com.ralbetec.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;

/** Main-thread posting. */
public class HandlerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Queues the task on the main thread. */
    public static void post(Runnable task) {
        // Always queues, even on the main thread, so the task runs after the current message
        // finishes.
        handler.post(task);
    }

    /** Runs the task at once when on the main thread, else queues it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
