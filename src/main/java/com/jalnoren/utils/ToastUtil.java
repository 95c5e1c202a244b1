/*
 * Shows toasts from any thread by posting the work through HandlerUtil.runOnUiThread. It uses the
 * application context, so no activity needs to be alive.
 */
package com.jalnoren.utils;

import android.widget.Toast;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.utils.HandlerUtil;

public class ToastUtil {

    public static void showToastShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        HandlerUtil.runOnUiThread(() -> Toast.makeText(App.get(), text, duration).show());
    }
}
