/*
 * Plays clips from the app's raw resources by name, with one MediaPlayer at a time. play stops any
 * current clip first. It calls done either when the clip finishes or at once when no clip can be
 * played, so the caller's next step runs in both cases. stop and release free the player and clear
 * the field.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * تشغيل المقاطع الصوتية من موارد raw.
 */
public class Sound {
    private final Context context;
    /**
     * The player for the clip now playing, or null. It is replaced on each play and cleared on
     * completion or stop.
     */
    private MediaPlayer player;

    public Sound(Context context) {
        this.context = context;
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name.
     */
    public boolean hasClip(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName()) != 0;
    }

    public boolean busy() {
        try {
            // isPlaying can throw on a player in a bad state, and that case is reported as not
            // busy.
            return player != null && player.isPlaying();
        } catch (Exception error) {
            return false;
        }
    }

    public void play(String clip, final String text, final Runnable done) {
        stop();
        int resid = clip == null
                ? 0
                : context.getResources().getIdentifier(clip, "raw", context.getPackageName());
        if (resid != 0) {
            try {
                // MediaPlayer.create returns null when the resource can't be opened. That case and
                // any exception fall through to running done at once.
                player = MediaPlayer.create(context, resid);
                if (player != null) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            try {
                                mediaPlayer.release();
                            } catch (Exception ignored) {
                            }
                            // Clears the field only if it still holds this player, so a newer clip
                            // started by a later play is not lost.
                            if (player == mediaPlayer) player = null;
                            if (done != null) done.run();
                        }
                    });
                    player.start();
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        if (done != null) done.run();
    }

    public void stop() {
        if (player == null) return;
        try {
            // Stopping and releasing are in separate try blocks, so the player is still released
            // and the field cleared even if stopping throws.
            player.stop();
        } catch (Exception ignored) {
        }
        try {
            player.release();
        } catch (Exception ignored) {
        }
        player = null;
    }

    public void release() {
        stop();
    }
}
