/*
 * Signals that a step finished, without passing any result.
 */
package com.jalnoren.aiolos.interfaces;

public interface DoneCallback {
    void onDone();
}
