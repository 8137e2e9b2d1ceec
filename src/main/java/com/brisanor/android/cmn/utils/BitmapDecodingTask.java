package com.brisanor.android.cmn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides tools for decoding a bitmap in a background thread.
 */
public class BitmapDecodingTask extends AsyncTask<String, Void, Bitmap> {
    private static final Logger logger = LoggerFactory.getLogger(BitmapDecodingTask.class);

    /**
     * Set by doInBackground and cleared by clear(), so it is null before the decode starts and
     * after a result or cancellation is delivered.
     */
    private String mFilePath;
    private Point mDisplay;
    private BitmapDecodingListener mListener;
    /**
     * Null unless passed in; doInBackground creates one, and cancelDecode can only abort a native
     * decode once this exists.
     */
    private BitmapFactory.Options mOpts;

    public interface BitmapDecodingListener {
        void onComplete(Bitmap bitmap);
        void onError(Exception e);
    }

    public BitmapDecodingTask(BitmapDecodingListener listener, Point display) {
        mListener = listener;
        mDisplay = display;
    }

    public BitmapDecodingTask(BitmapDecodingListener listener, Point display, BitmapFactory.Options opts) {
        mListener = listener;
        mDisplay = display;
        mOpts = opts;
    }


    /**
     * Cancels the task. A decode that is already running natively can only be aborted
     * through the requestCancelDecode method of the BitmapFactory options object, so
     * that is requested as well.
     * @return the result of AsyncTask.cancel(true): false if the task could not be
     * cancelled, typically because it has already completed, otherwise true
     */
    public boolean cancelDecode() {
        if (mFilePath != null) {
            logger.debug("Canceling decode of " + mFilePath);
        } else {
            logger.debug("Canceling decode task really soon.");
        }
        if (mOpts != null) {
            mOpts.requestCancelDecode();

        }
        return super.cancel(true);
    }

    @Override
    protected Bitmap doInBackground(String... params)  {
        // A task cancelled before it started skips the file open and both decodes.
        if(isCancelled()) return null;
        if(mOpts == null) mOpts = new BitmapFactory.Options();
        mFilePath = params[0];
        // With inJustDecodeBounds the first decode returns no pixels and only fills outWidth and
        // outHeight.
        mOpts.inJustDecodeBounds = true; // Only get the options now
        InputStream is = FileUtil.getInputStream(mFilePath);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, mOpts);
        try {
            if (is != null) {
                is.close();
            }
        } catch(IOException e) {
            logger.error("Error resetting bitmap stream for file " + mFilePath, e);
        }
        if(isCancelled()) {
            return null;
        }
        // The new size we want to scale to
        final int REQUIRED_WIDTH  = mDisplay.x;
        final int REQUIRED_HEIGHT = mDisplay.y;
        // Find the scale value from the smaller of the two size ratios
        int scale = Math.max(1, Math.min(
                (int)Math.floor((float)mOpts.outWidth  / (float)REQUIRED_WIDTH),
                (int)Math.floor((float)mOpts.outHeight / (float)REQUIRED_HEIGHT)));

        // always scale down images larger than 2048 in either dimension
        if ((mOpts.outWidth > 2048 || mOpts.outHeight > 2048)
                && scale == 1) {
            scale = 2;
        }
        // The decoder may round a non power of two sample size down, so the output can be larger
        // than a naive division suggests.
        mOpts.inSampleSize = scale;
        mOpts.inJustDecodeBounds = false;
        try {
            is =  FileUtil.getInputStream(mFilePath);
            bmp = BitmapFactory.decodeStream(is, null, mOpts);
        } catch(OutOfMemoryError err) {
            // On out of memory, bmp keeps the bounds-only result from the first decode, which
            // normally gives a null bitmap and so an onError.
            logger.error("Out of memory exception for file: " + mFilePath);
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch(IOException e) {
            logger.error("Bitmap stream close error for file: " + mFilePath ,e);
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if(mListener != null) {
            if(bmp != null) {
                mListener.onComplete(bmp);
            } else {
                // Null covers a missing file, an unreadable image and out of memory alike; the
                // listener cannot tell them apart.
                mListener.onError(new Exception("Bitmap decoding task failed!"));
            }
        }
        clear();
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Bitmap bmp) {
        super.onCancelled(bmp);
        if(bmp != null) {
            logger.debug("onCanceled of " + mFilePath + " and result is not null");
            // A bitmap that finished decoding after cancel is never handed out, so it is recycled
            // here.
            bmp.recycle();
        } else if (mFilePath != null) {
            logger.debug("onCanceled of " + mFilePath);
        }
        if(mListener != null) {
            // Cancellation is reported through onError, the same as a failed decode.
            mListener.onError(new Exception("Bitmap decoding task failed!"));
        }
        clear();
    }

    /**
     * Drops the listener and display so a finished task no longer holds on to them. mOpts is kept.
     */
    protected void clear() {
        mListener = null;
        mDisplay  = null;
        mFilePath = null;
    }

}
