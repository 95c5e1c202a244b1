/*
 * Callback interface that receives one boolean saying whether a remote config fetch succeeded.
 */
package com.jalnoren.plugin.remoteconfig;

/** Told the outcome of a remote config fetch. */
public interface RemoteConfigListener {
    void onFetchResult(boolean success);
}
