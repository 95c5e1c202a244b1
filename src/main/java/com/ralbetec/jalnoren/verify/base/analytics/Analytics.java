/*
 * Process-wide fan-out of verify events. The single instance, reached through get, passes each
 * event call on to every registered listener in registration order. It implements the listener
 * interface itself, so callers report to it exactly as a listener would receive the event.
 */
package com.ralbetec.jalnoren.verify.base.analytics;

import com.ralbetec.jalnoren.verify.base.listener.AnalyticListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fans the verify screens' events out to the registered listeners. */
public class Analytics implements AnalyticListener {

    private static final Analytics INSTANCE = new Analytics();

    /**
     * Copy-on-write, so a listener registered during delivery does not disturb the loop; each
     * delivery walks the list as it was when the delivery began.
     */
    private final List<AnalyticListener> listeners = new CopyOnWriteArrayList<>();

    public static Analytics get() {
        return INSTANCE;
    }

    public void register(AnalyticListener listener) {
        // Null, and a listener already present by equals, are skipped, so each listener gets every
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onVerifyShow(int verifyKind, int requestCode, int errorTimes) {
        // There is no catch, so an exception from one listener stops delivery to the ones after it
        // and reaches the caller.
        for (AnalyticListener l : listeners) l.onVerifyShow(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void onVerifySuccess(int verifyKind, int requestCode, int errorTimes) {
        for (AnalyticListener l : listeners) l.onVerifySuccess(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void onCancel(int verifyKind, int requestCode, int errorTimes) {
        for (AnalyticListener l : listeners) l.onCancel(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void onClickRight(int verifyKind, int requestCode, int errorTimes) {
        for (AnalyticListener l : listeners) l.onClickRight(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void onLock(int verifyKind, int requestCode, int errorTimes) {
        for (AnalyticListener l : listeners) l.onLock(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void onClickError(int verifyKind, int requestCode, int errorTimes) {
        for (AnalyticListener l : listeners) l.onClickError(verifyKind, requestCode, errorTimes);
    }

    @Override
    public void trafficVerifySuccess() {
        for (AnalyticListener l : listeners) l.trafficVerifySuccess();
    }

    @Override
    public void viewActivating(String name) {
        for (AnalyticListener l : listeners) l.viewActivating(name);
    }
}
