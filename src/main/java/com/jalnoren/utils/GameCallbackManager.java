/*
 * Forwards plugin results unchanged to EngineCallbackManager: the shorter form goes to every game
 * through the common callback, the longer one to the single game under key.
 */
package com.jalnoren.utils;

import com.ralbetec.jalnoren.engine.EngineCallbackManager;

/** Plugin results for the game engine. */
public class GameCallbackManager {

    /** A callback every game listens to. */
    public static void gameCallback(String name, String data) {
        EngineCallbackManager.commonCallback(name, data);
    }

    /** A callback for the game registered under key. */
    public static void gameCallback(String key, String name, String data) {
        EngineCallbackManager.gameCallback(key, name, data);
    }
}
