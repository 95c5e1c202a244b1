/*
 * Callbacks for the verify screens' lifecycle and taps. The six verify events carry the verify
 * kind, the request code of the launch and the wrong answers so far; the last two take no such
 * context.
 */
package com.ralbetec.jalnoren.verify.base.listener;

/** Events of the verify screens; verifyKind is the verify type. */
public interface AnalyticListener {

    void onVerifyShow(int verifyKind, int requestCode, int errorTimes);

    void onVerifySuccess(int verifyKind, int requestCode, int errorTimes);

    void onCancel(int verifyKind, int requestCode, int errorTimes);

    void onClickRight(int verifyKind, int requestCode, int errorTimes);

    void onLock(int verifyKind, int requestCode, int errorTimes);

    void onClickError(int verifyKind, int requestCode, int errorTimes);

    void trafficVerifySuccess();

    void viewActivating(String name);
}
