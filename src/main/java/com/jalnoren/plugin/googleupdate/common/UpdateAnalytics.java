/*
 * Sends in-app update analytics events through AiolosAnalytics, reading the update type and
 * available version from the AppUpdateHelper singleton at call time. Each record method does
 * nothing unless the type is IMMEDIATE or FLEXIBLE. Otherwise it records an event ID with a
 * Chinese type label and a "current_available" version string. recordUpdateAction also maps an
 * install status to its event and drops states without one.
 */
package com.jalnoren.plugin.googleupdate.common;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Description : 应用内更新打点统计
 */
public final class UpdateAnalytics {

    /**
     * Opaque event IDs handed to AiolosAnalytics as they are; the first is shared by
     * recordUpdateEvent and action state 6.
     */
    private static final String EVENT_UPDATE_TYPE_SIX = "dbf2bd44-f7dc-4cae-b832-c8c42f092306";
    private static final String EVENT_UPDATE_CHECK = "d946deee-04da-457a-b7e9-00e9a2d2ca5c";
    private static final String EVENT_UPDATE_STATUS = "3fa770d4-80a1-474e-a668-9d9154156426";
    private static final String EVENT_UPDATE_INSTALLED = "3ad7c1fa-9364-49e6-8992-c96b29e58fd5";
    private static final String EVENT_UPDATE_DOWNLOADED = "f48abbba-c004-429c-9144-226f92b8daa3";

    /**
     * The only instance, since the constructor is private.
     */
    public static final UpdateAnalytics INSTANCE = new UpdateAnalytics();

    private UpdateAnalytics() {
    }

    /**
     * recordUpdateEvent, recordUpdateResult and recordUpdateStatus differ only in the event ID
     * they send.
     */
    public final void recordUpdateEvent() {
        AppUpdateHelper manager = AppUpdateHelper.INSTANCE;
        String type = getUpdateTypeName(manager.getUpdateType());
        if (TextUtils.isEmpty(type)) return;

        String code = buildVersionCode(manager.getAvailableVersion());

        AiolosAnalytics.get().recordEvent(EVENT_UPDATE_TYPE_SIX, type, code);
    }

    public final void recordUpdateResult() {
        AppUpdateHelper manager = AppUpdateHelper.INSTANCE;
        String type = getUpdateTypeName(manager.getUpdateType());
        if (TextUtils.isEmpty(type)) return;

        String code = buildVersionCode(manager.getAvailableVersion());

        AiolosAnalytics.get().recordEvent(EVENT_UPDATE_CHECK, type, code);
    }

    public final void recordUpdateStatus() {
        AppUpdateHelper manager = AppUpdateHelper.INSTANCE;
        String type = getUpdateTypeName(manager.getUpdateType());
        if (TextUtils.isEmpty(type)) return;

        String code = buildVersionCode(manager.getAvailableVersion());

        AiolosAnalytics.get().recordEvent(EVENT_UPDATE_STATUS, type, code);
    }

    /**
     * 按操作状态打点，未知状态不记录
     */
    public final void recordUpdateAction(int actionState) {
        // The type check comes first, so an unknown update type drops the event even for a mapped
        // status.
        AppUpdateHelper manager = AppUpdateHelper.INSTANCE;
        String type = getUpdateTypeName(manager.getUpdateType());
        if (TextUtils.isEmpty(type)) return;

        String eventId;
        switch (actionState) {
            case InstallStatus.INSTALLED:
                eventId = EVENT_UPDATE_INSTALLED;
                break;
            // Records the same event as recordUpdateEvent.
            case 6:
                eventId = EVENT_UPDATE_TYPE_SIX;
                break;
            case InstallStatus.DOWNLOADED:
                eventId = EVENT_UPDATE_DOWNLOADED;
                break;
            default:
                eventId = "";
        }
        // Unmapped statuses leave the ID empty and record nothing.
        if (TextUtils.isEmpty(eventId)) return;

        String code = buildVersionCode(manager.getAvailableVersion());

        AiolosAnalytics.get().recordEvent(eventId, type, code);
    }


    /**
     * The empty label for any other type is what every record method uses to skip the event.
     */
    private String getUpdateTypeName(int type) {
        switch (type) {
            case AppUpdateType.IMMEDIATE:
                return "强制升级";
            case AppUpdateType.FLEXIBLE:
                return "灵活升级";
            default:
                return "";
        }
    }

    /**
     * With an app versionCode of 120 and an available version of 125, this gives "120_125".
     */
    private String buildVersionCode(int availableVersion) {
        return App.get().versionCode + "_" + availableVersion;
    }

}
