/*
 * Receives visibility changes with a use duration, and plain duration updates.
 */
package com.jalnoren.aiolos.interfaces;

public interface UseDurationListener {
    void onVisibility(boolean visible, long useDuration);

    void onDuration(long duration);
}
