/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
