/*
 * Full-screen video player activity. onCreate reads a VideoVO from the "VideoParcelable" extra and
 * sizes its frame to the display. It reads the start position and autoplay extras, configures a
 * VideoFrameView, seeks and starts playback, sets up the action bar and content, and creates the
 * scale detector last. Through the listener, showing and hiding the controls also shows and hides
 * the status bar, and a playback error opens a dialog whose OK button closes the activity. Every
 * touch is fed to the scale detector, and a pinch-in below the threshold finishes the activity.
 */
package com.brisanor.android.cmn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.ui.VideoFrameView;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

public class VideoActivity extends AppCompatActivity {
    
    protected VideoFrameView mVideoFrameView;
    /**
     * Holds this activity so the listener callbacks can pass it to WindowAppearanceUtil; it is
     * assigned first in onCreate.
     */
    protected AppCompatActivity mActivity;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected VideoVO mVideoVO;
    
    /**
     * Only the control-visibility and error callbacks do anything; the playback and double-tap
     * callbacks are empty.
     */
    private VideoFrameView.OnVideoFrameListener onVideoFrameListener = new VideoFrameView.OnVideoFrameListener() {
        
        @Override
        public void onStartPlayback() {
        
        }
        
        @Override
        public void onStopPlayback() {
        
        }
        
        @Override
        public void onPausePlayback() {
        
        }
        
        @Override
        public void onShowControls() {
            WindowAppearanceUtil.showStatusBar(mActivity);
        }
        
        @Override
        public void onHideControls() {
            WindowAppearanceUtil.hideStatusBar(mActivity);
        }
        
        @Override
        public void onError(int what, int extra) {
            // VideoActivity.this is needed here because inside the anonymous listener, plain this
            // is the listener itself.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoActivity.this);
            alertDialog.setTitle(getString(R.string.Global_Alert_Error_Title));
            alertDialog.setMessage(getString(R.string.Global_Alert_Error_VideoError_Body));
            alertDialog.setPositiveButton(R.string.Global_Alert_OKButton_Title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK closes the player; the what and extra codes are not shown in the
                    // dialog.
                    finish();
                }
            });
            alertDialog.create().show();
        }
        
        @Override
        public void onDoubleTap() {
            
        }
    };
    
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) this.finish();
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        if (mVideoFrameView != null) {
            mVideoFrameView.clear();
            mVideoFrameView = null;
        }
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        ApplicationManager.getInstance().setCurrentActivity(this);
        
        // The status bar starts hidden; onShowControls brings it back when the controls appear.
        WindowAppearanceUtil.hideStatusBar(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        
        Parcelable p = getIntent().getParcelableExtra("VideoParcelable");
        if (p != null && (p instanceof VideoVO.VideoVOParcelable)) {
            mVideoVO = ((VideoVO.VideoVOParcelable) p).getData().clone();
            FrameVO frameVO = mVideoVO.getFrameVO();
            frameVO.width = getResources().getDisplayMetrics().widthPixels;
            frameVO.height = getResources().getDisplayMetrics().heightPixels;
            mVideoVO.icon = false;
            mVideoVO.onStage = true;
        }
        
        // The extra key is spelled "CurrentPossition" exactly, so senders must use the same
        // spelling; a missing extra gives 0, the start of the video.
        int currentPosition = getIntent().getIntExtra("CurrentPossition", 0);
        // A missing extra defaults to the video's own autoplay, and the OR below means data set to
        // true always wins: data true with extra false gives true, data false with extra true
        // gives true, and both false gives false.
        boolean autoplay = getIntent().getBooleanExtra("Autoplay", mVideoVO.autoplay);
        autoplay = mVideoVO.autoplay || autoplay;
        
        mVideoFrameView = new VideoFrameView(this);
        mVideoFrameView.setOnVideoFrameListener(onVideoFrameListener);
        mVideoFrameView.configure(
                mVideoVO.src,
                autoplay,
                mVideoVO.loop, mVideoVO.interactive);
        // The seek to the position from the intent is applied before startPlayback is called.
        mVideoFrameView.seekTo(currentPosition);
        mVideoFrameView.setFullScreen(true);
        mVideoFrameView.startPlayback(true);
        
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mVideoVO.title);
        
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        
        
        setContentView(mVideoFrameView);
        
        // Created after setContentView; until then onTouchEvent sees a null detector and skips it.
        mScaleGestureDetector = instantiateScaleGestureDetector();
    }
    
    protected ScaleGestureDetector instantiateScaleGestureDetector() {
        // Protected so subclasses can return a different detector or null; onTouchEvent accepts
        // either.
        return new ScaleGestureDetector(this, new ScaleGestureListener());
    }
    
    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor below 0.95 means the fingers moved more than 5% closer; for example, a span
            // going from 200 to 180 pixels gives 0.9 and closes the player. Returning false lets
            // the detector keep accumulating from the last handled span, so a slow pinch can still
            // cross the threshold.
            if (detector.getScaleFactor() < 0.950f) {
                finish();
                return true;
            }
            else return false;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting every gesture start is what lets onScale receive the following events.
            return true;
        }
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
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every touch first, but its result is ignored and super decides the
        // return value.
        if (mScaleGestureDetector != null) mScaleGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
