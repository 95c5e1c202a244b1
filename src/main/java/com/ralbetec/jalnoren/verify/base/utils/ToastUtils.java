/*
 * Static helper that shows a long toast from a string resource id.
 */
package com.ralbetec.jalnoren.verify.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
