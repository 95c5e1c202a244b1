/*
 * Holds one static verification listener and sends it a single result: 1 means success, -1 means
 * cancel, and any other value means failure with the current lock state. The listener is cleared
 * after each result, so it must be set again before every verification.
 */
package com.jalnoren.plugin.googleverify.manager;

import com.jalnoren.listeners.VerifyListener;
import com.ralbetec.jalnoren.verify.VerifyFormHelper;

/**
 * Description : 家长验证监听
 */
public class VerifyListenerManager {

    private static VerifyListener verifyListener;

    /**
     * 设置验证监听
     *
     * @param listener 验证监听
     */
    public static void setVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    /**
     * 通知验证结果
     */
    public static void notifyVerifyResult(int result) {
        if (verifyListener != null) {
            try {
                if (result == 1) {
                    verifyListener.verifySuccessful();
                } else if (result == -1) {
                    verifyListener.verifyCancel();
                } else {
                    verifyListener.verifyFailure(VerifyFormHelper.get().isLocked());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Cleared even if the callback threw, so a second result for the same verification
            // goes nowhere.
            verifyListener = null;
        }
    }
}
