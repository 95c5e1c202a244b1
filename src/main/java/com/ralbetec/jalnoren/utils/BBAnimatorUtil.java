/*
 * Holds a reusable touch listener that scales a view to 90% on press and back to full size on
 * release or cancel.
 */
package com.ralbetec.jalnoren.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class BBAnimatorUtil {

    /**
     * Touch feedback for image buttons: shrinks the view while pressed and restores it on release.
     * It does not consume the touch, so the view's click listener still fires. No click sound
     * asset exists, so it only scales.
     */
    public static class OnScaleAndSoundTouchListener implements View.OnTouchListener {

        /**
         * 0.9 means 90% of the normal size; DURATION is in milliseconds.
         */
        private static final float PRESSED_SCALE = 0.9f;
        private static final long DURATION = 100L;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each animate call starts from the current scale, so a quick release
                    // mid-shrink grows back from wherever it reached.
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel must restore too, or a view whose gesture a parent takes over would stay
                // shrunk.
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
