/*
 * Launch screen that shows a splash image, starts a sync through LibraryCpgManager and waits on
 * EventBus for a SyncEvent, then opens the library screen in a fresh task and finishes. On API 33
 * and later its content is never drawn.
 */
package com.brisanor.android.lcmn;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.brisanor.android.cmn.BaseAppCompatActivity;
import com.brisanor.android.lcmn.events.SyncEvent;

import de.greenrobot.event.EventBus;

public class SplashScreenActivity extends BaseAppCompatActivity {

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.splash_screen_layout);

        if (!this.getResources().getBoolean(R.bool.is_large_layout)) {
            // Devices without the large layout are locked to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Registered before the sync starts so that a SyncEvent posted quickly is not missed.
        EventBus.getDefault().register(this);


        this.mImageView = (ImageView) this.findViewById(R.id.splash_screen_image_view);
        this.updateImageView();

        LibraryCpgManager.getInstance().performSync();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            keepSplashViewOn();
        }
    }

    /**
     * Subclasses can override this to pick the screen opened once sync ends.
     */
    protected Class getNavigateActivityClass() {
        return LibraryActivity.class;
    }

    /**
     * EventBus calls a method with this name on the main thread, so starting an activity here is
     * allowed.
     */
    public void onEventMainThread(SyncEvent event) {
        Intent openSwimlaneActivity = new Intent(this, this.getNavigateActivityClass());
        // Clearing the task means Back from the next screen does not return to the splash.
        openSwimlaneActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(openSwimlaneActivity);

        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Unregisters here so that no later event opens the next screen again; onDestroy also
        // unregisters when the screen goes before the sync ends.
        EventBus.getDefault().unregister(this);

        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateImageView();
    }

    protected void updateImageView() {

        if (this.mImageView == null) {
            return;
        }

        // Reloaded so that a drawable matching the new configuration, such as its orientation, is
        // used.
        this.mImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.splash_screen));
    }

    protected void keepSplashViewOn() {
        final View content = findViewById(android.R.id.content);
        // Returning false from onPreDraw cancels every drawing pass of the content view.
        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Never draw the content; the splash stays until the activity finishes.
                        return false;
                    }
                });
    }
}
