/*
 * Keeps one process-wide MediaPlayer and the listener of the clip it plays. play, stop and finish
 * are synchronized on the instance. Every way a clip can end goes through finish, which releases
 * the player and clears the listener before handing it back. Each listener therefore hears at most
 * one of onComplete, onStop or onError.
 */
package com.lorvelix.funtrading.media.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time; starting another or stop() ends the current one, whose
 * listener then hears onStop.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer player;
    private PlayListener listener;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public abstract static class PlayListener {
        public abstract void onComplete();

        public abstract void onStop();

        public abstract void onError();
    }

    public synchronized void play(String path, final PlayListener playListener) {
        // Ends any current clip first, so its listener hears onStop before the new listener is
        // stored.
        stop();
        listener = playListener;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PlayListener done = finish();
                if (done != null) {
                    done.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PlayListener failed = finish();
                if (failed != null) {
                    failed.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // prepare runs synchronously. A bad path or format lands in the catch, which releases the
        // player and reports onError.
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            PlayListener failed = finish();
            if (failed != null) {
                failed.onError();
            }
        }
    }

    public synchronized void stop() {
        PlayListener stopped = finish();
        if (stopped != null) {
            stopped.onStop();
        }
    }

    /** Releases the player and hands back the listener of what was playing, or null. */
    private synchronized PlayListener finish() {
        if (player != null) {
            player.release();
            player = null;
        }
        PlayListener current = listener;
        listener = null;
        return current;
    }
}
