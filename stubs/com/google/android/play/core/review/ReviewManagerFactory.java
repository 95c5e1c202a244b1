package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for Play's in-app review client (com.google.android.play:review), which needs the Play
 * Store this machine lacks. Like Play without a Play Store, no review can be shown: the request
 * fails. Only a test's own call to {@link #setReviewAvailable} lets Play serve a review flow.
 */
public class ReviewManagerFactory {

    private static boolean reviewAvailable;

    public static void setReviewAvailable(boolean available) {
        reviewAvailable = available;
    }

    public static ReviewManager create(Context context) {
        // The context is ignored: availability is whatever the static flag held when this was
        // called.
        return new ReviewManager(reviewAvailable);
    }
}
