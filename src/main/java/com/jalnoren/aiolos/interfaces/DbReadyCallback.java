/*
 * Called once ActiveDatabase is open, on the executor or the caller's thread.
 */
package com.jalnoren.aiolos.interfaces;

public interface DbReadyCallback {
    void onReady();
}
