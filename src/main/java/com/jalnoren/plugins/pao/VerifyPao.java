/*
 * Shows the parental verify form over the current activity and routes its answer to a
 * VerifyListener kept in VerifyListenerManager. The form's result callback registers that listener
 * again and notifies it. When the form cannot be shown, 0 is sent instead, which the listener
 * takes as a failure.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugin.googleverify.manager.VerifyListenerManager;
import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager;
import com.ralbetec.jalnoren.baseservice.impl.VerifyFormManager;

/** Plugins' door to the parental verify, over the current activity. */
public class VerifyPao {

    public static void showVerify(int titleKind, int requestCode, String place) {
        // 3: the image verify, VerifyLauncher.Builder's default type.
        showVerify(titleKind, requestCode, place, 3, null);
    }

    /** The listener hears 1 as success, -1 as cancel and anything else as failure. */
    public static void showVerify(int titleKind, int requestCode, String place, int verifyType, VerifyListener listener) {
        VerifyListenerManager.setVerifyListener(listener);
        // A one-element array, because the lambda can only capture an effectively final local, yet
        // it must see the flag turn false below.
        boolean[] inCall = {true};
        VerifyFormManager.Builder builder = new VerifyFormManager.Builder()
                .setTitleKind(titleKind)
                .setRequestCode(requestCode)
                .setPlace(place)
                .setVerifyType(verifyType)
                .setResult((code, resultCode, data) -> {
                    // An answer inside the call (skip or refusal) goes out as a screen's result would.
                    if (inCall[0]) {
                        BBActivityResultManager.getInstance().onActivityResult(BBHelper.getCurActivity(), code, resultCode, data);
                    }
                    // This call's own listener hears it, though a later call has set its own since.
                    VerifyListenerManager.setVerifyListener(listener);
                    VerifyListenerManager.notifyVerifyResult(resultCode);
                });
        if (!VerifyFormManager.showVerify(BBHelper.getCurActivity(), builder)) {
            VerifyListenerManager.notifyVerifyResult(0);
        }
        // Cleared only after showVerify returns, so answers that arrive later reach the listener
        // but are not also pushed through BBActivityResultManager.
        inCall[0] = false;
    }
}
