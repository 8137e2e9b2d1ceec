/*
 * Shows one gallery image that fills the page and is scaled to fit inside it. The image is decoded
 * only in onLayout, once an ImageVO is set, the display size is positive and no decode has
 * started, so setImageVO must come before the page is laid out. The decode is requested at the
 * display size, and its bitmap goes into the image view. Touches go to a gesture detector that
 * posts a GallerySingleTapEvent on the default EventBus for a confirmed single tap. clear cancels
 * the decode and drops the bitmap.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;

import de.greenrobot.event.EventBus;

/**
 * One image of a gallery, decoded for getDisplaySize() once the page is laid out. A single tap
 * posts a GallerySingleTapEvent.
 */
public class GalleryPage extends FrameLayout {

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private ImageVO mImageVO;
    private BitmapDecodingTask mDecodingTask;

    public GalleryPage(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view;
                // without it, no tap would be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                EventBus.getDefault().post(new GallerySingleTapEvent());
                return true;
            }
        });
    }

    public void setImageVO(ImageVO imageVO) {
        mImageVO = imageVO;
    }

    /** The size the image is decoded for: the display's. */
    protected Point getDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Point size = getDisplaySize();
        // Once mDecodingTask is set, later layout passes skip decoding, so each page decodes at
        // most once.
        if (mImageVO != null && mDecodingTask == null && size.x > 0 && size.y > 0) {
            mDecodingTask = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    mImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception e) {
                }
            }, size);
            mDecodingTask.execute(mImageVO.src);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /** Stops a running decode and lets go of the image. */
    public void clear() {
        if (mDecodingTask != null) {
            mDecodingTask.cancelDecode();
        }
        mImageView.setImageBitmap(null);
    }
}
