package com.brisanor.android.cmn;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.brisanor.android.cmn.utils.ThemeUtil;

/**
 * Activity base that draws edge to edge and tints the status bar with a darkened primary colour
 * each time it starts.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    private int mDefaultUiOptions = 0;
    private String mFacebookAppId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so the status bar colour is re-applied after returning from another
        // activity.
        applyHueOnStatusBar();
    }
    
    protected String getFacebookAppId() {
        return mFacebookAppId;
    }
    
    /**
     * Looks the id up lazily and caches it. A missing resource leaves the field null, so the
     * lookup is repeated on each call. An empty string counts as not initialized.
     */
    public boolean isFacebookAppInitialized() {
        if (mFacebookAppId == null) {
            int id;
            if ((id = getResources().getIdentifier("facebook_app_id", "string", getPackageName())) > 0) {
                mFacebookAppId = getResources().getString(id);
            }
        }
        return mFacebookAppId != null && !mFacebookAppId.isEmpty();
    }
    
    
    //region Hiding and Displaying StatusBar and ActionBar ================================================
    
    /**
     * Hide status bar and action bar
     */
    public void hideStatusBarAndActionBar() {
        View decorView = getWindow().getDecorView();
        // Saves the current flags so showStatusBarAndActionBar can restore them. Calling hide
        // twice in a row saves the fullscreen flags and loses the earlier ones.
        mDefaultUiOptions = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        hideActionBar();
    }
    
    /**
     * Show status bar and action bar
     */
    public void showStatusBarAndActionBar() {
        View decorView = getWindow().getDecorView();
        // Before any hide call this restores 0, which clears all system UI flags.
        decorView.setSystemUiVisibility(mDefaultUiOptions);
        showActionBar();
    }
    
    //endregion ========================================================================================
    
    
    //region Hiding and Displaying ActionBar ===========================================================
    
    /**
     * Hide action bar
     */
    public void hideActionBar() {
        // The framework action bar takes precedence. The support action bar is only used when no
        // framework one exists.
        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }
        else if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
    }
    
    /**
     * Show action bar
     */
    public void showActionBar() {
        if (this.getActionBar() != null) {
            this.getActionBar().show();
        }
        else if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().show();
        }
    }
    
    /**
     * Controll action bar home button
     */
    public void setActionBarHomeButtonEnable(boolean value) {
        if (this.getActionBar() != null) {
            this.getActionBar().setHomeButtonEnabled(value);
        }
        else if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeButtonEnabled(value);
        }
    }
    
    /**
     * Set action bar label
     */
    public void setCustomActionBarTitle(Object value) {
        // Title display is enabled even when value is null and the method returns early.
        allowDisplayShowTitle();
        if (value == null) {
            return;
        }
        
        String title = null;
        
        // Only String and Integer are handled. Any other type leaves title null, which clears the
        // existing title.
        if (value instanceof String) {
            title = String.valueOf(value);
        }
        else if (value instanceof Integer) {
            // An Integer is treated as a string resource id. An unknown id makes getString throw.
            title = getResources().getString((Integer) value);
        }
        
        if (this.getActionBar() != null) {
            this.getActionBar().setTitle(title);
        }
        else if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }
    
    private void allowDisplayShowTitle() {
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayShowTitleEnabled(true);
        }
        else if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }
    
    private void applyHueOnStatusBar() {
        Window w = getWindow();
        
        // Black is used when the theme has no colorPrimary attribute.
        int hex = 0x000000;
        int id = getResources().getIdentifier("colorPrimary", "attr", getPackageName());
        if (id > 0) {
            hex = ThemeUtil.getAttribute(this, id).data;
        }
        
        float[] hsv = new float[3];
        Color.colorToHSV(hex, hsv);
        // Halves the brightness. For example, V = 0.8 becomes 0.4 while hue and saturation stay
        // the same.
        hsv[2] *= 0.5f;
        hex = Color.HSVToColor(hsv);
        
        // Translucent status must be cleared and system bar backgrounds enabled, or
        // setStatusBarColor has no visible effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(hex);
    }
    
    //endregion ========================================================================================
}
