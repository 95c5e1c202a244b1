/*
 * Keeps every playing sound in a map from an increasing int id to its MediaPlayer, guarded by the
 * singleton's lock. playSound prepares synchronously, registers the player and starts it.
 * stopSound removes and releases the player, and the completion listener calls stopSound, so
 * finished sounds leave the map on their own.
 */
package com.jalnoren.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalnoren.app.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Plays sounds from the app's assets; each play gets an id that stops it. */
public class MediaPlayerUtil {

    private static final MediaPlayerUtil instance = new MediaPlayerUtil();
    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    private int nextId = 1;

    public static MediaPlayerUtil getInstance() {
        return instance;
    }

    /** Starts the asset sound and returns its id; a sound that is not looped is released when it ends. */
    public synchronized int playSound(String assetPath, boolean loop) throws IOException {
        MediaPlayer player = new MediaPlayer();
        // The asset descriptor may be closed once setDataSource returns, so try-with-resources
        // closes it before playback begins.
        try (AssetFileDescriptor fd = App.get().getAssets().openFd(assetPath)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(loop);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // A player that fails to prepare is released and the error rethrown, so no id is used
            // and nothing enters the map.
            player.release();
            throw e;
        }
        // Ids start at 1. Calling stopSound with an unknown or already-stopped id does nothing.
        int id = nextId++;
        players.put(id, player);
        // A looping player never completes, so only an explicit stopSound ends and releases it.
        player.setOnCompletionListener(mp -> stopSound(id));
        player.start();
        return id;
    }

    public synchronized void stopSound(int id) {
        MediaPlayer player = players.remove(id);
        if (player != null) {
            player.release();
        }
    }
}
