package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for Play Core's in-app update (see AppUpdateManager): makes the client. */
public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
