/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * prepare() reports buffering, opens the source on a worker thread, then reports ready (playing
 * when play-when-ready is set) or an error. The position follows the clock while playing.
 */
public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private int repeatMode = REPEAT_MODE_OFF;
    private long positionMs;
    private long playingSinceMs;
    private int preparation;

    private SimpleExoPlayer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Empty body: attributes and audio focus are ignored here, unlike ExoPlayer, which applies
     * them and can manage focus.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    /**
     * The mode is stored but never read, so REPEAT_MODE_ONE changes nothing here, unlike
     * ExoPlayer, which repeats the item.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        final int current = ++preparation;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            Exception failure = null;
            try (InputStream in = ((ProgressiveMediaSource) mediaSource).open()) {
                in.read();
            } catch (Exception e) {
                failure = e;
            }
            final Exception error = failure;
            mainHandler.post(() -> {
                if (current != preparation) {
                    return;
                }
                if (error != null) {
                    setState(STATE_IDLE);
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(new ExoPlaybackException(error));
                    }
                } else {
                    setState(STATE_READY);
                    updatePlaying();
                }
            });
        }).start();
    }

    public void retry() {
        if (mediaSource != null) {
            prepare(mediaSource);
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSinceMs : positionMs;
    }

    /**
     * Always 0 in this stub, unlike ExoPlayer, which reports the media's length once known.
     */
    public long getDuration() {
        return 0;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        playingSinceMs = SystemClock.uptimeMillis();
    }

    public void stop(boolean reset) {
        preparation++;
        setPlayWhenReady(false);
        if (reset) {
            positionMs = 0;
            mediaSource = null;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        stop(true);
        listeners.clear();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlaybackStateChanged(newState);
            }
        }
        updatePlaying();
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && state == STATE_READY;
        if (nowPlaying != playing) {
            positionMs = getCurrentPosition();
            playingSinceMs = SystemClock.uptimeMillis();
            playing = nowPlaying;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onIsPlayingChanged(nowPlaying);
            }
        }
    }
}
