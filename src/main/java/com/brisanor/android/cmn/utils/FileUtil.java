package com.brisanor.android.cmn.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** When set, files are read from the app's assets instead of the
     * file system */
    public static AssetManager assetManager;

    public static boolean isServingFromAssets() {
        return assetManager != null;
    }
    /** Get the data stream for a file. Anyone using this method needs to
     * close the stream in the calling class using this method.
     *
     * The underlying implementation depends on whether assetManager is set. */
    public static InputStream getInputStream(String path) {
        InputStream inputStream = null;
        try {
            if (isServingFromAssets()) {
                // ACCESS_STREAMING reads the asset sequentially; each decode in BitmapDecodingTask
                // opens a new stream instead of rewinding.
                inputStream = assetManager.open(path,
                        AssetManager.ACCESS_STREAMING);
            } else {
                inputStream = new FileInputStream(path);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /** Get the asset file descriptor. This only works when serving from assets
     * (isServingFromAssets() returns true); otherwise returns null. */
    public static AssetFileDescriptor getAssetFileDescriptor(String path) {
        try {
            if (isServingFromAssets()) {
                // openFd fails with an IOException for assets stored compressed, and this method
                // then returns null.
                return assetManager.openFd(path);
            } else {
                return null;
            }
        }  catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean fileExists(String path) {
        if(isServingFromAssets()) {
            InputStream stream = null;
            boolean exists = false;
            try {
                // For assets, existence is checked by trying to open the path; any IOException
                // counts as missing.
                stream = assetManager.open(path);
                exists = true;
            } catch (IOException e) {
                exists = false;
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return exists;
        } else {
            return new File(path).exists();
        }
    }

    /** Provides a well formed file scheme uri */
    public static String getFileUri(String filename) {
        if(isServingFromAssets()) {
            // This prefix lets a WebView load packaged assets; the filename is appended as given.
            return "file:///android_asset/" + filename;
        } else {
            return "file://" + new File(filename).getAbsolutePath();
        }
    }

    public static void copyFile(File src, File dest)
            throws IOException {
        // copyStream closes the FileInputStream even when the copy fails.
        copyStream(new FileInputStream(src), dest);
    }

    /** Utility function to create the directories needed to save a file
     * and then copy the stream to the destination file name */
    public static void copyStream(InputStream src, File dest) throws IOException {
        try  {
            // The mkdirs result is ignored. If no directory can be made, opening the output stream
            // throws instead.
            dest.getParentFile().mkdirs();
            dest.createNewFile();
            OutputStream dst = new FileOutputStream(dest);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies until read returns -1. A read of 0 bytes would also end the copy early.
                while ((len = src.read(buf)) > 0) {
                    dst.write(buf, 0, len);
                }
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
    }

    public interface OnFileCopyListener {
        void onCopyFileComplete();
        void onCopyFileError(Exception ex);
    }
    public static void copyStreamAsync(final InputStream src, final File dest,
                                       final OnFileCopyListener listener) {
        // Raw AsyncTask, so the stream and file arrive as Object and are cast back in order:
        // stream first, then file.
        new AsyncTask () {
            private Exception error = null;

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    copyStream((InputStream)params[0], (File)params[1]);
                } catch(Exception e) {
                    // Any exception is held and reported on the main thread, and the listener gets
                    // exactly one callback.
                    error = e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if(error != null) {
                    listener.onCopyFileError(error);
                } else {
                    listener.onCopyFileComplete();
                }
                error = null;
            }
        }.execute(src, dest);
    }
}
