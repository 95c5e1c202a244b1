package com.google.android.play.core.install;

/** Stand-in for Play Core's in-app update (see AppUpdateManager): gets each install state change. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
