/*
 * Receives verify screen events as an AnalyticListener and forwards some of them to
 * AnalysisManager as recorded events. getInstance creates one shared instance, which
 * VerifyLauncher registers with Analytics on each launch, and VerifyLauncher also stores the
 * request's place in lastPlace. Show, right-click and error-click events choose a value through
 * eventNameFor, while success, cancel and traffic success do nothing.
 */
package com.ralbetec.jalnoren.verify.imp;

import android.util.Log;

import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.verify.base.listener.AnalyticListener;

public class VerifyAnalyticsListener implements AnalyticListener {

    public static final String TAG;

    public static final String eventNameC = "";
    public static final String eventNameD = "";
    public static final String eventNameClickRight = "";
    public static final String eventNameClickError = "";
    public static final String eventNameH = "";

    public static final String eventNameE = "";

    static {
        TAG = "";
    }


    /**
     * Written by VerifyLauncher.launch just before the screen is posted.
     */
    public String lastPlace;

    @Override
    public void onVerifyShow(int verifyKind, int requestCode, int errorTimes) {
        // eventNameFor is given errorTimes rather than verifyKind, so the value is picked by the
        // error count.
        logEvent("", eventNameFor(errorTimes));
    }

    @Override
    public void onVerifySuccess(int verifyKind, int requestCode, int errorTimes) {

    }

    @Override
    public void trafficVerifySuccess() {

    }

    @Override
    public void onCancel(int verifyKind, int requestCode, int errorTimes) {

    }

    public static volatile VerifyAnalyticsListener instance;

    public static VerifyAnalyticsListener getInstance() {
        if (instance == null) {
            synchronized (VerifyAnalyticsListener.class) {
                if (instance == null) {
                    instance = new VerifyAnalyticsListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void viewActivating(String name) {
        AnalysisManager.aiolos().viewActivating(name);
    }

    public final String eventNameFor(int verifyKind) {
        // Kinds 1 and 2 share a branch, 9 has its own, and every other number falls to the
        // default.
        switch (verifyKind) {
            case 1:
            case 2:
                return "";
            case 9:
                return "";
            default:
                return "";
        }
    }

    @Override
    public void onClickRight(int verifyKind, int requestCode, int errorTimes) {
        AnalysisManager.recordEvent(eventNameClickRight, "", eventNameFor(errorTimes));
    }

    @Override
    public void onLock(int verifyKind, int requestCode, int errorTimes) {
        // Records only for kind 3, which is KIND_D in VerifyKind below; other kinds are ignored.
        if (verifyKind == 3) {
            AnalysisManager.recordEvent("");
        }
    }

    @Override
    public void onClickError(int verifyKind, int requestCode, int errorTimes) {
        AnalysisManager.recordEvent(eventNameClickError, "", eventNameFor(errorTimes));
    }

    public void setLastPlace(String lastPlace) {
        this.lastPlace = lastPlace;
    }

    public final void logEvent(String key, String value) {
        // Every event that goes through here is also written to logcat at info level before it is
        // recorded.
        Log.i(TAG, "recordEvent() called with: key = [" + key + "], var1 = [" + value + "]");
        AnalysisManager.recordEvent(key, value);
    }

    public @interface VerifyKind {
        int KIND_A = 0;
        int KIND_B = 1;
        int KIND_C = 2;
        int KIND_D = 3;
    }
}
