/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;

    /** Told of the player's changes on the main looper. */
    interface EventListener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }
    }
}
