/*
 * Full-screen activity that plays an image sequence passed in the intent as a Parcelable under
 * "imageSequenceParcelable". onCreate works on the clone of the data, resizes its frame to the
 * display's pixel size and marks it as on stage with no icon. It then builds a black
 * ImageSequenceZoneView that fills the window, configures it and sets up the action bar title and
 * up arrow before making the view the content. onDestroy clears the view, and zoom callbacks close
 * the activity.
 */
package com.brisanor.android.cmn;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.ui.zones.ImageSequenceZoneView;

public class ImageSequenceActivity extends AppCompatActivity implements ImageSequenceZoneView.OnImageSequenceListener {
    
    private ImageSequenceZoneView mImageSequenceZoneView;
    
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) this.finish();
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        if (mImageSequenceZoneView != null) {
            mImageSequenceZoneView.clear();
            mImageSequenceZoneView = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ApplicationManager.getInstance().setCurrentActivity(this);
        // Lets the content draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        
        ImageSequenceVO imageSequenceVO = null;
        FrameVO frameVO = null;
        
        Parcelable p = getIntent().getParcelableExtra("imageSequenceParcelable");
        // Only a Parcelable of the expected type is read; otherwise both values stay null when
        // passed to configure.
        if (p != null && (p instanceof ImageSequenceVO.ImageSequenceVOParcelable)) {
            // The frame size and flags below are set on the object returned by clone, not on the
            // one held by the Parcelable.
            imageSequenceVO = ((ImageSequenceVO.ImageSequenceVOParcelable) p).getData().clone();
            frameVO = imageSequenceVO.getFrameVO();
            // The frame takes the full display size in pixels; for example, a 1080 by 2340 screen
            // gives a frame 1080 wide and 2340 high.
            frameVO.width = getResources().getDisplayMetrics().widthPixels;
            frameVO.height = getResources().getDisplayMetrics().heightPixels;
            imageSequenceVO.icon = false;
            imageSequenceVO.onStage = true;
        }
        
        mImageSequenceZoneView = new ImageSequenceZoneView(this);
        mImageSequenceZoneView.setBackgroundColor(Color.BLACK);
        // Uses zoom type 1, the same value GalleryActivity sets on its view.
        mImageSequenceZoneView.setZoomType(1);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mImageSequenceZoneView.setLayoutParams(lp);
        mImageSequenceZoneView.configure(imageSequenceVO, frameVO);
        mImageSequenceZoneView.initControls();
        
        
        ActionBar actionBar = getSupportActionBar();
        // The title comes from the sequence data, and the up arrow enabled below is handled by
        // onOptionsItemSelected, which finishes the activity.
        actionBar.setTitle(imageSequenceVO.title);
        
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        
        
        setContentView(mImageSequenceZoneView);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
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
    public void onZoom(ImageSequenceVO data, ZoomManager.IZoom zoomManager) {
        // A zoom callback closes the activity, while selection is ignored.
        finish();
    }
    
    @Override
    public void onSelected(ImageSequenceVO data) {
        
    }
}
