/*
 * Holds one shared instance reached through get. Its releaseEffect has an empty body, so calling
 * it changes nothing.
 */
package com.jalnoren.utils;

/** The app's sound effects. */
public class SoundUtil {

    private static final SoundUtil instance = new SoundUtil();

    public static SoundUtil get() {
        return instance;
    }

    /**
     * Frees the effect players. Nothing in this app plays an effect yet (the touch feedback has no
     * sound asset), so there is none to free.
     */
    public void releaseEffect() {
    }
}
