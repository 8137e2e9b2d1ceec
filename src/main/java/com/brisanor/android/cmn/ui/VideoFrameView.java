/*
 * Stacks a VideoPlayer under a centred play/pause button and turns the player's callbacks into
 * OnVideoFrameListener calls, keeping the button's label in step with playback. Taps are sorted by
 * a GestureDetector fed from onTouchEvent: a confirmed single tap flips the button's visibility
 * through setControlsVisible, and a double tap goes to the listener. The listener is optional, and
 * every call to it is guarded by a null check, so events before setOnVideoFrameListener are
 * dropped.
 */
package com.brisanor.android.cmn.ui;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brisanor.android.cmn.video.VideoPlayer;

/**
 * A video with its controls: holds a VideoPlayer and passes its events on. A tap shows or hides
 * the controls (a play/pause button); touches also reach the hosting activity, which may handle
 * a pinch.
 */
public class VideoFrameView extends FrameLayout {

    /**
     * Each playback callback mirrors one from VideoPlayer; the controls callbacks follow
     * setControlsVisible, and onDoubleTap follows the gesture detector.
     */
    public interface OnVideoFrameListener {
        void onStartPlayback();

        void onStopPlayback();

        void onPausePlayback();

        void onShowControls();

        void onHideControls();

        void onError(int what, int extra);

        void onDoubleTap();
    }

    private final VideoPlayer videoPlayer;
    private final Button playPauseButton;
    private final GestureDetector gestureDetector;
    private OnVideoFrameListener onVideoFrameListener;

    public VideoFrameView(Context context) {
        super(context);
        videoPlayer = new VideoPlayer(context);
        // Added first, so the button added later is drawn over the video.
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playPauseButton = new Button(context);
        // Hidden until the first confirmed single tap shows it.
        playPauseButton.setVisibility(GONE);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both actions, chosen by the player's current state; the label
                // is then updated by the player's own callbacks, not here.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pausePlayback();
                } else {
                    videoPlayer.startPlayback();
                }
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The label starts as Play since nothing plays yet.
        updatePlayPauseButton(false);
        videoPlayer.setOnVideoPlayerListener(new VideoPlayer.OnVideoPlayerListener() {
            @Override
            public void onCompletion() {
                // Reaching the end resets the label and is reported to the host as a stop.
                updatePlayPauseButton(false);
                if (onVideoFrameListener != null) {
                    onVideoFrameListener.onStopPlayback();
                }
            }

            @Override
            public void onStartPlayback() {
                updatePlayPauseButton(true);
                if (onVideoFrameListener != null) {
                    onVideoFrameListener.onStartPlayback();
                }
            }

            @Override
            public void onPausePlayback() {
                updatePlayPauseButton(false);
                if (onVideoFrameListener != null) {
                    onVideoFrameListener.onPausePlayback();
                }
            }

            @Override
            public void onStopPlayback() {
                // Unlike completion, a stop from the player leaves the label as it was.
                if (onVideoFrameListener != null) {
                    onVideoFrameListener.onStopPlayback();
                }
            }

            @Override
            public void onError(int what, String message) {
                if (onVideoFrameListener != null) {
                    // The host gets the error code with extra set to 0; the player's message goes
                    // no further.
                    onVideoFrameListener.onError(what, 0);
                }
            }

            @Override
            public void onRequestedOrientation(int orientation) {
            }

            @Override
            public void onFullScreen(boolean isFullsize) {
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed, so a double tap does not also
                // toggle the controls. The new state is the opposite of the button's visibility,
                // e.g. GONE gives true.
                setControlsVisible(playPauseButton.getVisibility() != VISIBLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onVideoFrameListener != null) {
                    onVideoFrameListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnVideoFrameListener(OnVideoFrameListener onVideoFrameListener) {
        this.onVideoFrameListener = onVideoFrameListener;
    }

    /**
     * Opens the video; it starts once ready when autoplay is set.
     */
    public void configure(String src, boolean autoplay, boolean loop, boolean interactive) {
        videoPlayer.setLooping(loop);
        videoPlayer.play(src);
        // Without autoplay, play is still called so the source opens, and the player is paused
        // straight after.
        if (!autoplay) {
            videoPlayer.pausePlayback();
        }
    }

    public void seekTo(int position) {
        videoPlayer.seekTo(position);
    }

    public void setFullScreen(boolean fullScreen) {
        videoPlayer.setFullScreen(fullScreen);
    }

    /** Starts playing when start is set. */
    public void startPlayback(boolean start) {
        if (start) {
            videoPlayer.startPlayback();
        }
    }

    /** Stops the video and frees its player. */
    public void clear() {
        videoPlayer.stopPlayback();
        videoPlayer.release();
    }

    protected void setControlsVisible(boolean visible) {
        playPauseButton.setVisibility(visible ? VISIBLE : GONE);
        if (onVideoFrameListener != null) {
            if (visible) {
                onVideoFrameListener.onShowControls();
            } else {
                onVideoFrameListener.onHideControls();
            }
        }
    }

    protected void updatePlayPauseButton(boolean playing) {
        // Labels are fixed English strings, not resources.
        playPauseButton.setText(playing ? "Pause" : "Play");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, then to the hosting activity when the context is
        // one.
        gestureDetector.onTouchEvent(event);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onTouchEvent(event);
        }
        // Always consuming, ACTION_DOWN included, keeps the rest of each gesture coming to this
        // view.
        return true;
    }
}
