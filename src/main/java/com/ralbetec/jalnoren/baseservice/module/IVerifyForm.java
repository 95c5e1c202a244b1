/*
 * Contract for showing the verify screen: the overloads add options in a fixed order (type, title
 * kind, request code, place, then force-show, orientation, extra, listener), the last one taking
 * them all in a VerifyFormManager.Builder, and each returns whether the verify opened.
 */
package com.ralbetec.jalnoren.baseservice.module;

import android.app.Activity;
import android.content.Intent;

import com.ralbetec.jalnoren.baseservice.impl.VerifyFormManager;

/** The parental verify module. */
public interface IVerifyForm {

    boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place);

    boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, OnVerifyResult result);

    boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow);

    boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow, boolean isPortrait, OnVerifyResult result);

    boolean showVerify(Activity activity, int verifyType, int titleKind, int requestCode, String place, boolean forceShow, boolean isPortrait, String extra, OnVerifyResult result);

    boolean showVerify(Activity activity, VerifyFormManager.Builder builder);

    /** resultCode: 1 passed, 0 failed, -1 cancelled. */
    interface OnVerifyResult {
        void onVerifyResult(int requestCode, int resultCode, Intent data);
    }
}
