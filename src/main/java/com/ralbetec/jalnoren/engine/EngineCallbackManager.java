/*
 * Logs each named engine callback, then forwards it to GameEngine.onCallback, with a game id for
 * one game or null for the shared kind.
 */
package com.ralbetec.jalnoren.engine;

import com.ralbetec.jalnoren.base.proxy.LogUtil;

/** Bridge from the app to the game engine's named callbacks; callable from any thread. */
public class EngineCallbackManager {

    private static final String TAG = "EngineCallback";

    /** A callback every game listens to. */
    public static void commonCallback(String name, String data) {
        LogUtil.d(TAG, "common " + name + ": " + data);
        // A null game id is what marks the callback as common.
        GameEngine.onCallback(null, name, data);
    }

    /** A callback for one game. */
    public static void gameCallback(String gameId, String name, String data) {
        LogUtil.d(TAG, gameId + " " + name + ": " + data);
        GameEngine.onCallback(gameId, name, data);
    }
}
