/*
 * Plays one audio resource at a time through a single MediaPlayer held by a lazily created
 * singleton. A new resource stops and releases the previous player first, while repeating the one
 * still playing does nothing. stop and releaseInBackground free and null the player, so the next
 * play creates a fresh one.
 */
package com.ralbetec.jalnoren.verify.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralbetec.jalnoren.base.BBHelper;
import com.ralbetec.jalnoren.base.proxy.ThreadManager;

public class SoundPlayer {

    public MediaPlayer mediaPlayer;
    public int currentResId; // 当前播放的音频资源ID

    /**
     * The holder class loads, creating the instance, only when getInstance first runs.
     */
    public static class InstanceHolder {
        public static final SoundPlayer instance = new SoundPlayer();

        public static SoundPlayer get() {
            return instance;
        }
    }

    public static SoundPlayer getInstance() {
        return SoundPlayer.InstanceHolder.get();
    }

    public void play(int resId) {
        playResource(resId, BBHelper.getAppContext());
    }

    /**
     * 播放音频：同一资源正在播放时不重新播放
     */
    public void playResource(int resId, Context context) {
        // Non-positive ids are ignored and leave any current sound playing.
        if (resId <= 0) {
            return;
        }

        try {
            if (currentResId == resId && isPlaying()) {
                return;
            }
            stop();
            currentResId = resId;
            // MediaPlayer.create returns null on failure; the start call then throws and is
            // caught, leaving currentResId set with no player.
            mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void playWithoutResource(Context context) {
        playResource(-1, context.getApplicationContext());
    }


    public void replayAfterStop(Context context) {
        playResource(-1, context.getApplicationContext());
    }


    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopSound(Context context) {
        stop();
    }


    public void releaseInBackground() {
        ThreadManager.run(() -> {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    public void stopAndReset(Context context) {
        stop();
    }


    public void pause() {

        try {
            if (mediaPlayer != null) {
                // Pause keeps the player, but a later play of the same id sees isPlaying false and
                // restarts from the beginning.
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stop() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
