/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2;

import android.net.Uri;

public class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
