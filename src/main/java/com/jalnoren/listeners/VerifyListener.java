/*
 * Only success and failure must be implemented; verifyCancel does nothing unless overridden.
 */
package com.jalnoren.listeners;

/** Receives the result of a parental verify. */
public interface VerifyListener {

    void verifySuccessful();

    void verifyFailure(boolean locked);

    default void verifyCancel() {
    }
}
