/*
 * Static shortcuts into App.get(): the application as a context, the activity App reports as
 * current, and App's debug field. Every call reads App afresh.
 */
package com.ralbetec.jalnoren.base;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.app.App;

/** Access to the application, its top activity and its debug flag. */
public class BBHelper {

    public static Context getAppContext() {
        return App.get();
    }

    public static Activity getCurActivity() {
        return App.get().getCurAct();
    }

    public static boolean isDebug() {
        return App.get().debug;
    }
}
