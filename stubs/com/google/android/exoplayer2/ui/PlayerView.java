/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/** The surface a player shows in; this stand-in draws nothing. */
public class PlayerView extends FrameLayout {

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private boolean useController = true;

    public PlayerView(Context context) {
        super(context);
    }

    public void setUseController(boolean useController) {
        // This is only stored; nothing shows or hides playback controls.
        this.useController = useController;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }
}
