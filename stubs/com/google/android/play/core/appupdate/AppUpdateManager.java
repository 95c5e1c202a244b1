package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play Core's in-app update client (com.google.android.play:app-update): its Play
 * Store service is missing here, so the service's state is kept in this class, per process.
 * No update is offered unless a test calls {@link #offerUpdate} or a run sets the system property
 * "play.update.version" to the offered version code (both flows allowed then); an offer counts
 * only above the installed version code. A started flow opens the update dialog as an activity
 * started for result (action {@link #FLOW_ACTION}) and is taken as accepted at once: a flexible
 * update then downloads, an immediate one stays in progress; completeUpdate installs a download.
 * As with Play, each AppUpdateInfo starts one flow at most.
 */
public class AppUpdateManager {

    public static final String FLOW_ACTION = "com.google.android.play.core.appupdate.UPDATE_FLOW";

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean offerSet;
    private static int offeredVersion;
    private static boolean immediateAllowed;
    private static boolean flexibleAllowed;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static boolean immediateInProgress;

    /** Offers an update to the version code (0: none) and starts its install state afresh. */
    public static synchronized void offerUpdate(int versionCode, boolean immediate, boolean flexible) {
        offerSet = true;
        offeredVersion = versionCode;
        immediateAllowed = immediate;
        flexibleAllowed = flexible;
        installStatus = InstallStatus.UNKNOWN;
        immediateInProgress = false;
    }

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(currentInfo());
    }

    private AppUpdateInfo currentInfo() {
        synchronized (AppUpdateManager.class) {
            if (!offerSet) {
                int version = Integer.getInteger("play.update.version", 0);
                offerUpdate(version, true, true);
            }
            int availability;
            if (immediateInProgress) {
                availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            } else if (offeredVersion > installedVersionCode()) {
                availability = UpdateAvailability.UPDATE_AVAILABLE;
            } else {
                availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            }
            return new AppUpdateInfo(offeredVersion, availability, installStatus, immediateAllowed, flexibleAllowed);
        }
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Opens the update dialog for the flow; false when the info does not allow that flow or has
     * already started one (Play takes each info once).
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        if (info.used || !info.isUpdateTypeAllowed(type)) {
            return false;
        }
        info.used = true;
        // Play opens its own update screen through an IntentSender; this stub starts an activity
        // for the FLOW_ACTION intent instead and does not wait for its result before going on.
        activity.startActivityForResult(new Intent(FLOW_ACTION).putExtra("update_type", type), requestCode);
        synchronized (AppUpdateManager.class) {
            if (type == AppUpdateType.IMMEDIATE) {
                // Play would download and install an immediate update and restart the app; this
                // stub only marks it in progress, so every later query reports
                // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS and no install state reaches the
                // listeners.
                immediateInProgress = true;
            } else if (installStatus == InstallStatus.UNKNOWN) {
                installStatus = InstallStatus.PENDING;
                report(InstallStatus.PENDING);
                report(InstallStatus.DOWNLOADING);
                report(InstallStatus.DOWNLOADED);
            }
        }
        return true;
    }

    /** Installs a downloaded flexible update; fails when none is downloaded. */
    public Task<Void> completeUpdate() {
        synchronized (AppUpdateManager.class) {
            if (installStatus != InstallStatus.DOWNLOADED) {
                return Tasks.forException(new IllegalStateException("no downloaded update"));
            }
            // Play would restart the app into the new version; this stub only clears the offer and
            // reports INSTALLING, then INSTALLED, to the listeners.
            offeredVersion = 0;
            report(InstallStatus.INSTALLING);
            report(InstallStatus.INSTALLED);
        }
        return Tasks.forResult(null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The service's state changes arrive on the main thread, one after another. */
    private static void report(int status) {
        main.post(() -> {
            synchronized (AppUpdateManager.class) {
                installStatus = status;
            }
            for (InstallStateUpdatedListener listener : listeners) {
                listener.onStateUpdate(new InstallState(status));
            }
        });
    }
}
