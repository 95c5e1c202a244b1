/*
 * Wraps a CountDownTimer that ticks every second for the length given at creation. start builds a
 * fresh timer after cancelling any running one, and destroy cancels it. The listener field is read
 * at each tick and at the end, so it can be set or replaced while the count runs.
 */
package com.jalnoren.utils;

import android.os.CountDownTimer;

/** A countdown on the main thread that reports each second left and its end. */
public class CountTimeHelp {

    public interface OnCountListener {
        /** time: milliseconds left; hour, minute, second: the same split into clock parts. */
        void onCount(long time, long hour, long minute, float second);

        void onFinish();
    }

    private final long millis;
    private OnCountListener listener;
    private CountDownTimer timer;

    private CountTimeHelp(long millis) {
        this.millis = millis;
    }

    public static CountTimeHelp newCountDownHelp(long millis) {
        return new CountTimeHelp(millis);
    }

    public void setOnCountListener(OnCountListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without this, a second start would leave the first timer ticking into the same listener.
        destroy();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                if (listener != null) {
                    // For example, left = 3725400 gives hour 1, minute 62 % 60 = 2, and second
                    // 5400 / 1000f = 5.4. The seconds keep their fraction because ticks do not
                    // fall exactly on whole seconds.
                    listener.onCount(left, left / 3600000, left / 60000 % 60, left % 60000 / 1000f);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
