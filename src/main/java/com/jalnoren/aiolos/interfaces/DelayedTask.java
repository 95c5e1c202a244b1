/*
 * A task with no arguments and no result, run by its holder.
 */
package com.jalnoren.aiolos.interfaces;

public interface DelayedTask {
    void run();
}
