/*
 * Callback with no arguments for an image load's failure or success.
 */
package com.ralbetec.jalnoren.core.image.listener;

/** The outcome of one image load. */
public interface ImageLoaderListener {

    void onError();

    void onSuccess();
}
