package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/** Stand-in for Play Core's in-app update (see AppUpdateManager): the state of one query. */
public class AppUpdateInfo {

    /**
     * Play's AppUpdateInfo also gives the package name, staleness days, update priority and
     * download byte counts; this stub keeps none of them.
     */
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final boolean immediateAllowed;
    private final boolean flexibleAllowed;
    /** Set once a flow has started with this info: as with Play, it starts no second one. */
    boolean used;

    AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus,
                  boolean immediateAllowed, boolean flexibleAllowed) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** A flow can start only while an update is offered (or in progress) and allows that type. */
    public boolean isUpdateTypeAllowed(int type) {
        if (updateAvailability != UpdateAvailability.UPDATE_AVAILABLE
                && updateAvailability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        return type == AppUpdateType.IMMEDIATE ? immediateAllowed : type == AppUpdateType.FLEXIBLE && flexibleAllowed;
    }
}
