/*
 * Receives how many rows ActiveDatabase.deleteOutdated removed.
 */
package com.jalnoren.aiolos.interfaces;

public interface DbDeleteCallback {
    void onDeleted(long totalCount);
}
