package com.brisanor.android.cmn.video;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brisanor.android.cmn.utils.FileUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayer extends FrameLayout implements Player.EventListener, PlaybackPreparer {

    private static final Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

    public static final int DEVICE_UNKNOWN = -1;
    public static final int DEVICE_PHONE = 0;
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState: the first holds the
     * State enum as a Serializable, the second the frame's own saved Parcelable.
     */
    public static final String BUNDLE_STATE = "state";
    public static final String BUNDLE_SAVE_STATE = "save_state";
    public static final int DEVICE_TABLET = 1;

    /**
     * Null until createMediaPlayer runs and again after release; pausePlayback, stopPlayback,
     * seekTo and startPlayback do nothing while it is null.
     */
    protected SimpleExoPlayer player;

    /**
     * Created by showBusyIndicator and reset to null by hideBusyIndicator, so a non-null value
     * means the spinner is attached to this frame.
     */
    protected ProgressBar mBusyIndicator;
    protected DisplayMetrics mDisplayMetrics;

    public void suspend() {

    }

    /**
     * INITIALIZED is set once a source has been handed to prepare, and PREPARED once the player
     * reports it is ready; IDLE is the starting value.
     */
    public enum State {
        IDLE, INITIALIZED, BUFFERING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, UNKNOWN
    }

    protected OnVideoPlayerListener onVideoPlayerListener;

    protected View controlPanelView;
    protected PlayerView playerView;

    protected boolean isSuspended = false;

    private State mState = State.IDLE;
    /**
     * Kept apart from the player so the repeat choice outlives release and createMediaPlayer
     * applies it to a new player.
     */
    protected boolean mLooping = false;
    protected boolean mFullScreen = false;

    /**
     * Both constructors run init, which only adds the PlayerView; the player itself is built later
     * by play or resume.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);

    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener onVideoPlayerListener) {
        this.onVideoPlayerListener = onVideoPlayerListener;
    }

    public VideoPlayer(Context context) {
        super(context);
        init(context, null, 0);
    }

    public State getState() {
        return mState;
    }

    public void setState(State newState) {
        this.mState = newState;
    }

    public int getTargetDevice() {
        // Masking keeps only the size bits, and the size constants rise from undefined through
        // small and normal to large and xlarge, so large and xlarge give DEVICE_TABLET and every
        // smaller size gives DEVICE_PHONE.
        int xlargeBit = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (xlargeBit >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return DEVICE_TABLET;
        }
        return DEVICE_PHONE;
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public boolean getLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        if (this.player != null) {
            // REPEAT_MODE_ONE replays the current item endlessly; with no player yet, only the
            // flag is stored and createMediaPlayer applies it later.
            this.player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }

        this.mLooping = looping;
    }

    protected void logState() {
        logger.info("Change state to " + this.mState.name());
    }

    public void redraw() {
    }

    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public boolean getFullScreen() {
        return mFullScreen;
    }

    /**
     * Only records the flag and tells the listener; this view's own size and layout are not
     * changed here.
     */
    public void setFullScreen(boolean fullsize) {
        this.mFullScreen = fullsize;

        if (this.onVideoPlayerListener != null) {
            this.onVideoPlayerListener.onFullScreen(fullsize);
        }
    }

    public int getDuration() {
        if (this.player != null) {
            // ExoPlayer returns a long in milliseconds, and the cast truncates it; an unknown
            // duration is reported by the player as a negative constant and is returned as 0.
            long duration = this.player.getDuration();
            return duration < 0 ? 0 : (int) duration;
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (this.player != null) {
            // Milliseconds narrowed to int by the cast, so a position past Integer.MAX_VALUE,
            // about 24.8 days, would wrap to a negative number.
            return (int) this.player.getCurrentPosition();
        }
        return 0;
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // Set up a default player view.
        this.setBackgroundColor(Color.BLACK);

        // System resources describe the whole display, not this view's own configuration or size.
        this.mDisplayMetrics = Resources.getSystem().getDisplayMetrics();

        // Added first so that later children, such as the busy spinner, are drawn above the video.
        this.addView(playerView = new PlayerView(getContext()));
        // Playback is driven only through this class's methods, not through the PlayerView's
        // built-in controls.
        this.playerView.setUseController(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the State label is saved, not the media path or playback position.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_STATE, getState());
        bundle.putParcelable(BUNDLE_SAVE_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState; a null state goes straight to
        // the superclass.
        Bundle bundle = (Bundle) state;
        if (bundle == null) {
            super.onRestoreInstanceState(state);
        }
        else {
            // Restores only the label; no player is rebuilt and no media is prepared here.
            setState((State) bundle.getSerializable(BUNDLE_STATE));
            super.onRestoreInstanceState(bundle.getParcelable(BUNDLE_SAVE_STATE));
        }
    }

    public void play(String path) {
        // A null path is ignored, leaving both the player and mVideoUrl as they were.
        if (path == null) {
            return;
        }

        this.preparePlayback(path);
    }

    public void pausePlayback() {

        if (this.player != null) {
            this.player.pause();
        }
    }

    public void stopPlayback() {
        if (this.player != null) {
            // Passing true also resets the player, dropping the prepared source and position, so
            // startPlayback alone cannot continue; a new play call must prepare again.
            this.player.stop(true);
        }
    }

    public void seekTo(int position) {
        if (this.player != null) {
            this.player.seekTo(position);
        }
    }

    public void startPlayback() {
        if (this.player != null) {
            this.player.play();
        }
    }

    public void release() {
        if (this.player != null) {
            // The field is nulled after releasing so createMediaPlayer builds a fresh player,
            // while mVideoUrl is kept for resume.
            this.player.release();
            this.player = null;
        }
    }

    private String mVideoUrl;

    public boolean resume() {
        // An existing player means nothing was released, so resume does nothing and returns false.
        if (player != null) {
            return false;
        }
        else {
            createMediaPlayer();
            if (mVideoUrl != null) {
                play(mVideoUrl);
            }
        }
        return isSuspended;
    }

    protected void createMediaPlayer() {
        // The null check keeps a second call from replacing a live player.
        if (this.player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // Registering this view as listener is what routes player events into the callbacks at
            // the end of this class.
            player.addListener(this);

            // Passing true makes the player manage audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // With playWhenReady set, playback starts as soon as a prepared source is ready,
            // without a startPlayback call.
            player.setPlayWhenReady(true);
            player.setRepeatMode(this.mLooping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);

            this.playerView.setPlayer(player);
            // Makes the view's retry requests reach preparePlayback(), which calls retry on the
            // player.
            this.playerView.setPlaybackPreparer(this);
        }
    }

    protected void preparePlayback(String path) {

        // Stored before the try block, so a path whose prepare fails is still remembered for
        // resume.
        mVideoUrl = path;

        try {

            if (this.player == null) {
                this.createMediaPlayer();
            }

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "MediaApp"));

            // Serve from local assets using the asset:/// scheme
            if (FileUtil.isServingFromAssets() && !path.startsWith("http")) {
                mVideoUrl = "asset:///" + path;
            }

            Uri uri = Uri.parse(mVideoUrl);

            // This is the MediaSource representing the media to be played.
            MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();

            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

            // Prepare the player with the source.
            player.prepare(videoSource);

            // Set as soon as prepare is called; the player callbacks then move the state on to
            // BUFFERING, PREPARED and beyond.
            this.setState(State.INITIALIZED);
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Only these three exceptions become State.ERROR, and unlike onPlayerError the
            // listener is not told.
            this.setState(State.ERROR);
        }
    }

    /**
     * The first call creates a centred spinner; later calls while it is attached only raise it
     * above the player view again.
     */
    protected void showBusyIndicator() {

        if (this.mBusyIndicator == null) {
            this.mBusyIndicator = new ProgressBar(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            this.addView(this.mBusyIndicator, lp);
        }
        else {
            this.mBusyIndicator.bringToFront();
        }

        // Asks for a new layout pass so that the raised or newly added spinner is placed.
        requestLayout();
    }

    protected void hideBusyIndicator() {
        // Calling it with no spinner shown does nothing.
        if (this.mBusyIndicator == null) {
            return;
        }

        this.removeView(this.mBusyIndicator);
        // Dropped entirely, so the next buffering state creates a new spinner.
        this.mBusyIndicator = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The frame places every child, such as the centred busy indicator; the player view then
        // fills the whole frame.
        super.onLayout(changed, l, t, r, b);
        playerView.layout(0, 0, r - l, b - t);
    }

    /**
     * In this class onError always gets 0 as its first argument, and onFullScreen comes from
     * setFullScreen rather than from a player event.
     */
    public interface OnVideoPlayerListener {
        public void onCompletion();

        public void onStartPlayback();

        public void onPausePlayback();

        public void onStopPlayback();

        public void onError(int what, String message);

        public void onRequestedOrientation(int orientation);

        public void onFullScreen(boolean isFullsize);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // STATE_IDLE is not handled, so mState keeps its previous value when the player goes idle.
        if (state == Player.STATE_BUFFERING) {
            this.setState(State.BUFFERING);

            this.showBusyIndicator();
        }
        else if (state == Player.STATE_READY) {
            this.setState(State.PREPARED);

            this.hideBusyIndicator();
        }
        else if (state == Player.STATE_ENDED) {
            this.setState(State.STOPPED);

            if (this.onVideoPlayerListener != null) {
                this.onVideoPlayerListener.onCompletion();
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only the exception message reaches the listener; the spinner is left as it was.
        this.setState(State.ERROR);
        if (this.onVideoPlayerListener != null) {
            this.onVideoPlayerListener.onError(0, error.getMessage());
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // The player reports not playing for any stop, including buffering and the end of the
        // media, so PAUSED and onPausePlayback also follow those, not only pausePlayback.
        if (isPlaying) {
            this.setState(State.STARTED);

            if (this.onVideoPlayerListener != null) {
                this.onVideoPlayerListener.onStartPlayback();
            }
        }
        else {
            this.setState(State.PAUSED);

            if (this.onVideoPlayerListener != null) {
                this.onVideoPlayerListener.onPausePlayback();
            }
        }
    }

    /**
     * PlaybackPreparer hook the PlayerView calls to retry; retry re-prepares the player's current
     * source.
     */
    @Override
    public void preparePlayback() {
        this.player.retry();
    }
}
