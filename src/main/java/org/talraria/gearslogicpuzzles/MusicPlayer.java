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
}
