/*
 * Lazily created singleton wrapping one MediaPlayer that can be stopped, released, or toggled
 * between pause and play. While there is no player, each method does nothing.
 */
package com.quavidex.alicsmart.core;

import android.media.MediaPlayer;

public class CoreManager {
    private static CoreManager instance;
    private MediaPlayer player;

    public static synchronized CoreManager getInstance() {
        if (instance == null) instance = new CoreManager();
        return instance;
    }

    public void stop() {
        if (player != null && player.isPlaying()) player.stop();
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the reference turns later stop, release and handleControl calls into no-ops
            // instead of calls on a released player.
            player = null;
        }
    }

    public void handleControl() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }
}
