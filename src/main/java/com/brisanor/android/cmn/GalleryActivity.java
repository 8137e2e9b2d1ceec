/*
 * Full-screen activity that shows a gallery passed in the intent as a Parcelable under
 * "GalleryParcelable", using a GalleryZoneView subclass defined here. onCreate unpacks the
 * GalleryVO, configures the view with the gallery and its frame, attaches a listener, sets the
 * view as content and only then calls initControls. The inner classes swap in a full-screen
 * adapter whose pages size themselves from their own measured size, set the scale gesture detector
 * to null and make single taps toggle the controls. onDestroy detaches the listener, restores
 * controls and clears the view before dropping its references.
 */
package com.brisanor.android.cmn;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brisanor.android.cmn.adapters.GalleryAdapter;
import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.GalleryPage;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.ui.zones.GalleryZoneView;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements GalleryZoneView.OnInteractiveGalleryViewListener {
    
    private GalleryVO mGalleryVO;
    private FullScreenGalleryInteractiveView mInteractiveGalleryView;
    /**
     * This is the listener actually registered on the view: a zoom closes the activity and
     * selection does nothing. The activity's own onZoom and onSelected further down are never
     * registered in this class.
     */
    private GalleryZoneView.OnInteractiveGalleryViewListener interactiveViewListener = new GalleryZoneView.OnInteractiveGalleryViewListener() {
        
        @Override
        public void onSelected(GalleryVO data) {
        
        }
        
        @Override
        public void onZoom(GalleryVO data, ZoomManager.IZoom zoomManager) {
            finish();
        }
    };
    
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow by closing, but still passes the item to super so the return value
        // comes from the base class.
        if (item.getItemId() == android.R.id.home) this.finish();
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        if (mGalleryVO != null) {
            mGalleryVO = null;
        }
        if (mInteractiveGalleryView != null) {
            // The listener is removed before restoreControls and clear, so those calls run with no
            // activity listener attached.
            mInteractiveGalleryView.addOnInteractiveViewListener(null);
            mInteractiveGalleryView.restoreControls();
            mInteractiveGalleryView.clear();
            mInteractiveGalleryView = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().setCurrentActivity(this);
        
        
        Parcelable p = getIntent().getParcelableExtra("GalleryParcelable");
        // With a missing or wrong-type extra the activity gets no content view and both fields
        // stay null; onDestroy and onConfigurationChanged check for that.
        if (p == null || !(p instanceof GalleryVO.GalleryParcelable)) {
            return;
        }
        
        mGalleryVO = ((GalleryVO.GalleryParcelable) p).getData();
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        
        mInteractiveGalleryView = new FullScreenGalleryInteractiveView(this);
        mInteractiveGalleryView.setLayoutParams(lp);
        // Calls the overridden configure below, which also replaces the zoom type and detector and
        // adds the view pager.
        mInteractiveGalleryView.configure(mGalleryVO, mGalleryVO.frameVO);
        mInteractiveGalleryView.addOnInteractiveViewListener(interactiveViewListener);
        
        setContentView(mInteractiveGalleryView);
        
        // Called after setContentView, so the view is already attached to the window when its
        // controls are set up.
        mInteractiveGalleryView.initControls();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on every start as well as in onCreate.
        ApplicationManager.getInstance().setCurrentActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().activityResumed();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationManager.getInstance().activityPaused();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout pass re-measures the pages, and FullScreenGalleryPage takes its display
        // size from those measured dimensions.
        if (mInteractiveGalleryView != null) mInteractiveGalleryView.requestLayout();
    }
    
    /**
     * Required by the implemented interface but left empty.
     */
    @Override
    public void onZoom(GalleryVO data, ZoomManager.IZoom zoomManager) {
    
    }
    
    @Override
    public void onSelected(GalleryVO data) {
    
    }
    
    private class FullScreenGalleryAdapter extends GalleryAdapter {
        
        
        public FullScreenGalleryAdapter(Context context, FrameVO frameVO, ArrayList<ImageVO> images) {
            super(context, frameVO, images);
        }
        
        @Override
        protected GalleryPage instantiatePage() {
            // mContext is the context field held by GalleryAdapter.
            return new FullScreenGalleryPage(mContext);
        }
    }
    
    private class FullScreenGalleryPage extends GalleryPage {
        
        
        public FullScreenGalleryPage(Context context) {
            super(context);
        }
        
        @Override
        protected Point getDisplaySize() {
            // Uses the page's own measured size, not the screen size, so before the first measure
            // pass it returns 0 by 0.
            return new Point(getMeasuredWidth(), getMeasuredHeight());
        }
    }
    
    private class FullScreenGalleryInteractiveView extends GalleryZoneView {
        
        
        public FullScreenGalleryInteractiveView(Context context) {
            super(context);
        }
        
        @Override
        public void configure(IEntry entry, FrameVO frameVO) {
            super.configure(entry, frameVO);
            
            // Set after super.configure so the base setup cannot overwrite these values;
            // addViewPager runs last, once they are in place.
            mZoomType = 1;
            // instantiateScaleGestureDetector is overridden below to return null, so this leaves
            // the field null.
            mScaleGestureDetector = instantiateScaleGestureDetector();
            
            addViewPager();
        }
        
        @Override
        protected ScaleGestureDetector instantiateScaleGestureDetector() {
            return null;
        }
        
        @Override
        protected GalleryAdapter instantiateGalleryAdapter(GalleryVO galleryVO) {
            return new FullScreenGalleryAdapter(
                    getContext(),
                    galleryVO.frameVO,
                    galleryVO.images);
        }
        
        @Override
        protected void addIcon() {
        
        }
        
        @Override
        protected boolean getDisplayHomeAsUpEnabled() {
            // Asks for the home-as-up setting, and the resulting android.R.id.home item is handled
            // by onOptionsItemSelected, which finishes the activity.
            return true;
        }
        
        @Override
        public void onEventMainThread(GallerySingleTapEvent event) {
            // A single tap in the gallery shows or hides the controls.
            toggleControls();
        }
    }
}
