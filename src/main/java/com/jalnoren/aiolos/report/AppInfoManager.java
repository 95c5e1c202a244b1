/*
 * Forwards refresh to AppInfoProvider.build, which replaces the cached app block with one built
 * from the given context and the current init data.
 */
package com.jalnoren.aiolos.report;

import android.content.Context;

/**
 * Rebuilds the app block once the server's init data has changed.
 */
public class AppInfoManager {
    private static final AppInfoManager instance = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return instance;
    }

    public void refresh(Context context) {
        AppInfoProvider.getInstance().build(context);
    }
}
