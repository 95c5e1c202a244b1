/*
 * A singleton fan-out: any code may call onActivityResult, and each registered listener receives
 * the result in registration order. The CopyOnWriteArrayList lets a listener register or
 * unregister during dispatch without breaking the loop. That dispatch goes over the list as it
 * stood when the loop began.
 */
package com.ralbetec.jalnoren.baseservice;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands activity results (also ones not from startActivityForResult) to registered listeners. */
public class BBActivityResultManager {

    public interface OnActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    private static final BBActivityResultManager instance = new BBActivityResultManager();
    private final List<OnActivityResultListener> listeners = new CopyOnWriteArrayList<>();

    public static BBActivityResultManager getInstance() {
        return instance;
    }

    public void register(OnActivityResultListener listener) {
        // The contains check keeps a listener from being added twice, so it hears each result only
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(OnActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (OnActivityResultListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
