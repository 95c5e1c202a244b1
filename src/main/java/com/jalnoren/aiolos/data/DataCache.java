/*
 * Keeps the server's init data and an optional header JSON in PrefsStore under fixed keys,
 * returning "" when nothing is stored. Writing new init data also rebuilds the app block through
 * AppInfoManager, so the next event upload carries the new data.
 */
package com.jalnoren.aiolos.data;

import com.jalnoren.aiolos.AiolosContext;
import com.jalnoren.aiolos.report.AppInfoManager;
import com.jalnoren.aiolos.util.PrefsStore;

/**
 * The init data the server returned (a JSON map of strings), kept in PrefsStore.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    public static DataCache getInstance() {
        return instance;
    }

    public String getInitData() {
        return PrefsStore.getString("AIOLOS_INIT_DATA", "");
    }

    public void setInitData(String initData) {
        PrefsStore.putString("AIOLOS_INIT_DATA", initData);
        // The app block of event uploads carries the init data: it is rebuilt with the new one.
        AppInfoManager.getInstance().refresh(AiolosContext.getInstance().getContext());
    }

    /** A JSON map of extra request headers; the SDK itself never stores one. */
    public String getHeaderJson() {
        return PrefsStore.getString("AIOLOS_HEADER_JSON", "");
    }
}
