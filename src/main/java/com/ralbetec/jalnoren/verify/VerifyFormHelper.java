/*
 * Singleton whose isLocked asks VerifyConfig afresh on every call, so it reflects the latest lock
 * state.
 */
package com.ralbetec.jalnoren.verify;

import com.ralbetec.jalnoren.verify.base.config.VerifyConfig;

public class VerifyFormHelper {

    private static final VerifyFormHelper INSTANCE = new VerifyFormHelper();

    public static VerifyFormHelper get() {
        return INSTANCE;
    }

    /** Whether too many wrong answers keep the verify locked. */
    public boolean isLocked() {
        return VerifyConfig.get().isLock();
    }
}
