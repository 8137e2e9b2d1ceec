/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: only the
 * members that VideoPlayer calls. It decodes nothing; it opens the source to tell whether it can
 * be played.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a file path or file:// uri, an asset:/// uri or an http(s) url. */
public class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("asset".equals(scheme)) {
                    return context.getAssets().open(uri.getPath().substring(1));
                }
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    if (connection.getResponseCode() >= 400) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
                    }
                    return connection.getInputStream();
                }
                return new FileInputStream(uri.getPath());
            }
        };
    }
}
