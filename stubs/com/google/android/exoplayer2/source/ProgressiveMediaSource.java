/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/** A media item read from start to end through a data source. */
public class ProgressiveMediaSource implements MediaSource {

    private final DataSource.Factory dataSourceFactory;
    private final MediaItem mediaItem;

    private ProgressiveMediaSource(DataSource.Factory dataSourceFactory, MediaItem mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    /** Opens the media; fails when it cannot be read. */
    public InputStream open() throws IOException {
        // ExoPlayer's class has no open(); here each call opens a new data source.
        return dataSourceFactory.createDataSource().open(mediaItem.uri);
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(dataSourceFactory, mediaItem);
        }
    }
}
