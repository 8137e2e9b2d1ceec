/*
 * Toggles an activity's status bar and support action bar by setting system UI flags on the
 * window's decor view. Hiding and showing differ only in SYSTEM_UI_FLAG_FULLSCREEN; both keep
 * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN. Hiding or showing the status bar also hides or shows the
 * action bar.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WindowAppearanceUtil {
    public static void hideStatusBar(Context context) {
        // A context that is not an AppCompatActivity throws ClassCastException here, while null
        // passes the cast and is caught by the next check.
        AppCompatActivity act = (AppCompatActivity) context;
        if (act  == null) return;
        Window w  = act.getWindow();
        View decorView  = w != null ? w.getDecorView() : null;
        if (decorView != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide Status Bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // Lay out behind the status bar
            // setSystemUiVisibility replaces the whole flag set, so any other flags set earlier on
            // this decor view are cleared.
            decorView.setSystemUiVisibility(uiOptions);
        }
        hideActionBar(context);
    }

    public static void showStatusBar(Context context) {

        AppCompatActivity act = (AppCompatActivity) context;
        if (act  == null) return;
        Window w  = act.getWindow();
        View decorView  = w != null ? w.getDecorView() : null;

        if (decorView != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // Keep laying out behind the status bar
            // Because layout-fullscreen stays set, content keeps its position behind the status
            // bar and does not shift when the bar reappears.
            decorView.setSystemUiVisibility(uiOptions);
        }
        showActionBar(context);
    }

    public static void hideActionBar(Context context) {
        AppCompatActivity act = (AppCompatActivity) context;
        if (act  == null) return;
        if (act instanceof AppCompatActivity) {
            // When the activity has no support action bar, this returns null and nothing is
            // hidden.
            ActionBar ab = act.getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

    }

    public static void showActionBar(Context context) {
        AppCompatActivity act = (AppCompatActivity) context;
        if (act  == null) return;
        if (act instanceof AppCompatActivity) {
            ActionBar ab = act.getSupportActionBar();
            if (ab != null) {
                ab.show();
            }
        }
    }

}
