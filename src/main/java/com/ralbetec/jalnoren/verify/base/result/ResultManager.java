/*
 * Holds the single pending result callback of a verify launch and delivers it once when a result
 * comes in. A newer setOnVerifyResult replaces an earlier callback that never got its answer.
 */
package com.ralbetec.jalnoren.verify.base.result;

import android.content.Intent;

import com.ralbetec.jalnoren.baseservice.module.IVerifyForm;

/** Hands a verify screen's result to the callback of the launch that opened it. */
public class ResultManager {

    private static final ResultManager INSTANCE = new ResultManager();

    private IVerifyForm.OnVerifyResult onVerifyResult;

    public static ResultManager get() {
        return INSTANCE;
    }

    public void setOnVerifyResult(IVerifyForm.OnVerifyResult onVerifyResult) {
        this.onVerifyResult = onVerifyResult;
    }

    /** resultCode: 1 passed, 0 failed, -1 cancelled. The callback gets one result, then is let go. */
    public void onResult(int requestCode, int resultCode, Intent data) {
        IVerifyForm.OnVerifyResult callback = onVerifyResult;
        // Cleared before the call, so a callback that sets a new one from inside keeps it, and a
        // second onResult finds nothing to call.
        onVerifyResult = null;
        if (callback != null) {
            callback.onVerifyResult(requestCode, resultCode, data);
        }
    }
}
