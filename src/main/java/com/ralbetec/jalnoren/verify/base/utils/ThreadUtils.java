/*
 * Static helper that routes a task through HandlerUtil.post.
 */
package com.ralbetec.jalnoren.verify.base.utils;

import com.ralbetec.jalnoren.utils.HandlerUtil;

public class ThreadUtils {

    /** Queues the task on the main thread. */
    public static void postTaskSafely(Runnable task) {
        HandlerUtil.post(task);
    }
}
