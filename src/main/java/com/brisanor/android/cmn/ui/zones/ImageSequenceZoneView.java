/*
 * Shows an ImageSequenceVO one decoded bitmap at a time in a full-size ImageView, tracking the
 * shown position in mIndex. configure builds the ImageView and the scale detector and shows the
 * initial image, so it must run before touches arrive. showImage is the only place mIndex changes,
 * and it maps any index into range. onTouchEvent feeds the scale detector, then turns
 * single-finger drag distance into index steps; clear drops the bitmap and the ImageView.
 */
package com.brisanor.android.cmn.ui.zones;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

/**
 * An image sequence: one image at a time, from the initial index. Dragging along the
 * sequence's direction steps through the images, wrapping around when it is continuous; a
 * pinch asks the listener to zoom.
 */
public class ImageSequenceZoneView extends ZoneView {

    /**
     * A listener of the plain base type gets no zoom calls; the cast below checks for this
     * subtype.
     */
    public interface OnImageSequenceListener extends OnInteractiveViewListener {
        void onZoom(ImageSequenceVO data, ZoomManager.IZoom zoomManager);

        void onSelected(ImageSequenceVO data);
    }

    /** Drag distance, in dp, that steps one image. */
    private static final int STEP_DP = 40;

    protected int mZoomType;
    private ImageView mImageView;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Index of the shown image, inside the list once an image has been shown.
     */
    private int mIndex;
    /**
     * Coordinate along the sequence's direction where the current step started; moved by whole
     * steps only, so leftovers carry over.
     */
    private float mDragOrigin;

    public ImageSequenceZoneView(Context context) {
        super(context);
    }

    public void setZoomType(int zoomType) {
        mZoomType = zoomType;
    }

    @Override
    public void configure(IEntry entry, FrameVO frameVO) {
        super.configure(entry, frameVO);
        ImageSequenceVO sequence = (ImageSequenceVO) entry;
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Needs mImageView to exist, so it comes after the view is added.
        showImage(sequence.initialIndex);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A change of more than 5% either way in one scale event, e.g. 1.08 or 0.9, counts
                // as a zoom; smaller changes are ignored and not consumed.
                if ((factor < 0.95f || factor > 1.05f) && onInteractiveViewListener instanceof OnImageSequenceListener) {
                    ((OnImageSequenceListener) onInteractiveViewListener).onZoom((ImageSequenceVO) getData(), null);
                    return true;
                }
                return false;
            }
        });
    }

    /** Shows the action bar with the sequence's title, and the status bar. */
    public void initControls() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && getData() != null) {
            actionBar.setTitle(((ImageSequenceVO) getData()).title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WindowAppearanceUtil.showStatusBar(getContext());
    }

    protected void showImage(int index) {
        ImageSequenceVO sequence = (ImageSequenceVO) getData();
        // With no images, the view and mIndex stay as they were.
        if (sequence.images == null || sequence.images.isEmpty()) {
            return;
        }
        int count = sequence.images.size();
        // Continuous sequences wrap: with 5 images, index -2 gives ((-2 % 5) + 5) % 5 = 3, and 6
        // gives 1. Others clamp: -1 gives 0 and 7 gives 4.
        mIndex = sequence.continuous ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        // Decodes the image file at that src path on every call, on the calling thread.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(sequence.images.get(mIndex).src));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing to step through before data is set, so the touch is left to others.
        if (getData() == null) {
            return false;
        }
        mScaleGestureDetector.onTouchEvent(event);
        // While two fingers are down or a pinch runs, dragging pauses but the events are still
        // consumed.
        if (event.getPointerCount() > 1 || mScaleGestureDetector.isInProgress()) {
            return true;
        }
        // Any direction other than vertical, null included, drags along x.
        boolean vertical = "vertical".equalsIgnoreCase(((ImageSequenceVO) getData()).direction);
        float position = vertical ? event.getY() : event.getX();
        // With density 2, one step is 80 px.
        float step = STEP_DP * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragOrigin = position;
                requestParentDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving toward smaller coordinates (left or up) gives positive steps and
                // advances; the cast truncates toward zero. E.g. origin 300, position 130, step
                // 80: 170 / 80 = 2.125 gives 2 steps.
                int steps = (int) ((mDragOrigin - position) / step);
                if (steps != 0) {
                    showImage(mIndex + steps);
                    // Moves the origin by whole steps only (300 - 160 = 140), so the 10 px left
                    // over counts toward the next step.
                    mDragOrigin -= steps * step;
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN keeps the following moves of the drag coming here.
        return true;
    }

    @Override
    public void clear() {
        if (mImageView != null) {
            // Drops the view's reference to the decoded bitmap before the view is removed.
            mImageView.setImageBitmap(null);
            removeView(mImageView);
            mImageView = null;
        }
        super.clear();
    }
}
