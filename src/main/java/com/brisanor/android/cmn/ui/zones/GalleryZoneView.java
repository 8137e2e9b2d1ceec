package com.brisanor.android.cmn.ui.zones;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.adapters.GalleryAdapter;
import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

import de.greenrobot.event.EventBus;

/**
 * A gallery zone: the gallery's images in a ViewPager. A single tap on a page selects the
 * gallery; a pinch out, when the scale detector exists, asks the listener to zoom.
 */
public class GalleryZoneView extends ZoneView {

    public interface OnInteractiveGalleryViewListener extends OnInteractiveViewListener {
        void onSelected(GalleryVO data);

        void onZoom(GalleryVO data, ZoomManager.IZoom zoomManager);
    }

    protected int mZoomType;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected ViewPager mViewPager;
    private boolean mControlsVisible = true;
    /**
     * One subscriber per view. It is registered in configure and unregistered in clear.
     */
    private final SingleTapSubscriber mSingleTapSubscriber = new SingleTapSubscriber(this);

    /**
     * Takes the tap events for the view: the event bus calls only methods of public classes,
     * and a subclass of the view may be private.
     */
    public static class SingleTapSubscriber {
        private final GalleryZoneView view;

        SingleTapSubscriber(GalleryZoneView view) {
            this.view = view;
        }

        public void onEventMainThread(GallerySingleTapEvent event) {
            view.onEventMainThread(event);
        }
    }

    public GalleryZoneView(Context context) {
        super(context);
    }

    @Override
    public void configure(IEntry entry, FrameVO frameVO) {
        super.configure(entry, frameVO);
        // Recreated on each configure; a subclass returning null turns pinch handling off.
        mScaleGestureDetector = instantiateScaleGestureDetector();
        // configure may run more than once, and EventBus refuses a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(mSingleTapSubscriber)) {
            EventBus.getDefault().register(mSingleTapSubscriber);
        }
    }

    protected ScaleGestureDetector instantiateScaleGestureDetector() {
        return new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only a pinch out past 5% zooms; a pinch in never does. Returning false lets the
                // factor build up: three events of 2% each give 1.02^3 = 1.061.
                if (detector.getScaleFactor() > 1.05f && onInteractiveViewListener instanceof OnInteractiveGalleryViewListener) {
                    ((OnInteractiveGalleryViewListener) onInteractiveViewListener).onZoom((GalleryVO) getData(), null);
                    return true;
                }
                return false;
            }
        });
    }

    protected GalleryAdapter instantiateGalleryAdapter(GalleryVO galleryVO) {
        return new GalleryAdapter(getContext(), galleryVO.frameVO, galleryVO.images);
    }

    /** Adds the pager of the configured gallery's images. */
    protected void addViewPager() {
        mViewPager = new ViewPager(getContext());
        // getData() must be a GalleryVO, so call this after configure; otherwise the cast throws.
        mViewPager.setAdapter(instantiateGalleryAdapter((GalleryVO) getData()));
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected boolean getDisplayHomeAsUpEnabled() {
        return false;
    }

    /** Shows the action bar with the gallery's title, and the status bar. */
    public void initControls() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && getData() != null) {
            actionBar.setTitle(((GalleryVO) getData()).title);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(getDisplayHomeAsUpEnabled());
        }
        setControlsVisible(true);
    }

    /** Hides the controls when they show, shows them when hidden. */
    protected void toggleControls() {
        setControlsVisible(!mControlsVisible);
    }

    /** Brings the status bar and action bar back as they were before the gallery. */
    public void restoreControls() {
        setControlsVisible(true);
    }

    /**
     * Only the status bar follows this. mControlsVisible keeps the state for toggleControls.
     */
    private void setControlsVisible(boolean visible) {
        mControlsVisible = visible;
        if (visible) {
            WindowAppearanceUtil.showStatusBar(getContext());
        } else {
            WindowAppearanceUtil.hideStatusBar(getContext());
        }
    }

    /**
     * The event carries nothing that is checked, so every registered gallery reports itself
     * selected.
     */
    public void onEventMainThread(GallerySingleTapEvent event) {
        if (onInteractiveViewListener instanceof OnInteractiveGalleryViewListener) {
            ((OnInteractiveGalleryViewListener) onInteractiveViewListener).onSelected((GalleryVO) getData());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mScaleGestureDetector != null) {
            // The detector sees touches before the ViewPager child does, so a pinch is noticed
            // even when the pager consumes the moves. The event still goes on to the children.
            mScaleGestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void clear() {
        // Ends tap delivery to this view; a later configure registers it again.
        EventBus.getDefault().unregister(mSingleTapSubscriber);
        if (mViewPager != null) {
            removeView(mViewPager);
            mViewPager = null;
        }
        super.clear();
    }
}
