/*
 * Receives one duration value as a long from whoever measures it.
 */
package com.jalnoren.aiolos.interfaces;

public interface IGetAppLastUseDurationListener {
    void receive(long duration);
}
