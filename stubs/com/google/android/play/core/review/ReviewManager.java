package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play's review client (see ReviewManagerFactory): hands out a ReviewInfo only when a
 * review is available, and counts the review flows it shows.
 */
public class ReviewManager {

    private static int shownCount;
    private final boolean available;

    ReviewManager(boolean available) {
        this.available = available;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        if (!available) {
            return Tasks.forException(new IllegalStateException("Play Store not found: no review can be shown"));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            // Every launch counts as shown, whatever ReviewInfo is passed and with no quota; Play
            // may show nothing and still succeed.
            shownCount++;
        }
        return Tasks.forResult(null);
    }

    public static synchronized int getShownCount() {
        return shownCount;
    }
}
