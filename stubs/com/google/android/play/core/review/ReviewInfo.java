package com.google.android.play.core.review;

/** Stand-in for Play's review token (see ReviewManagerFactory); opaque to the app. */
public final class ReviewInfo {

    ReviewInfo() {
    }
}
