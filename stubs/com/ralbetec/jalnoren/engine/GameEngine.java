package com.ralbetec.jalnoren.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine (native, not in this repository): it takes the callbacks the app
 * sends it and keeps them in order, so a run or test can read what the engine received.
 */
public class GameEngine {

    public static class Callback {
        /** null for a common callback. */
        public final String gameId;
        public final String name;
        public final String data;

        Callback(String gameId, String name, String data) {
            this.gameId = gameId;
            this.name = name;
            this.data = data;
        }
    }

    private static final List<Callback> received = new ArrayList<>();

    public static synchronized void onCallback(String gameId, String name, String data) {
        received.add(new Callback(gameId, name, data));
    }

    public static synchronized List<Callback> getReceived() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
