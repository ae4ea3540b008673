package org.talraria.gearslogicpuzzles;

import android.content.Context;
import android.media.MediaPlayer;

public final class MusicPlayer {
    public static boolean useAlternate = false;
    public static MediaPlayer player = null;

    /**
     * Alternates between two click sounds on each call. A new sound starts only when the previous
     * one has finished, so rapid taps are dropped rather than overlapped.
     */
    public static void playSound(Context ctx) {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer != null) {
            useAlternate = !useAlternate;
            if (!mediaPlayer.isPlaying()) {
                // The finished player is released before a new one is created so native media
                // resources are not leaked.
                player.release();
                try {
                    player = MediaPlayer.create(ctx, useAlternate ? R.raw.click_2 : R.raw.click_1);
                    // The create call can return null, so start is guarded.
                    if (player != null) {
                        player.start();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            try {
                player = MediaPlayer.create(ctx, useAlternate ? R.raw.click_2 : R.raw.click_1);
                if (player != null) {
                    player.start();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts the looping background music, or resumes it where MainActivity paused it. The same
     * player field holds a click between tunes; a click player does not loop, so it is released
     * and the music is created again. A player that is already playing goes on.
     */
    public static void play(MainActivity activity) {
        MediaPlayer mediaPlayer = player;
        try {
            if (mediaPlayer != null && mediaPlayer.isLooping()) {
                if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                return;
            }
            if (mediaPlayer != null) mediaPlayer.release();
            player = MediaPlayer.create(activity, R.raw.music);
            // The create call can return null, so start is guarded.
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        } catch (Exception e) {
        }
    }
}
