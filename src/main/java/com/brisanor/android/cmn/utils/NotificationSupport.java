/*
 * Looks up notification resources by name in the running app's package at runtime, and picks
 * PendingIntent flags according to the device's API level.
 */
package com.brisanor.android.cmn.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class NotificationSupport {
    public static int POST_NOTIFICATION_PERMISSION_REQUEST_CODE = 10001;

    public static int getNotificationIcon(Context context) {
        // getIdentifier returns 0 when no drawable has this name, and that 0 is passed to the
        // caller unchanged.
        return  context.getResources().getIdentifier("silhouette_notification_icon", "drawable", context.getPackageName());
    }

    // Highlight color from the app's cpg_accent_color resource
    public static int getHighlightColor(Context context) {
        int accentColorResId = context.getResources().getIdentifier("cpg_accent_color", "color", context.getPackageName());
        // A result of 0 means no color resource with this name exists.
        if (accentColorResId > 0) {
            return context.getResources().getColor(accentColorResId);
        } else { // default to white
            return Color.WHITE;
        }
    }
    public static int getDefaultPendingIntentFlagsCompat() {
        // FLAG_IMMUTABLE is added only on API 23 (M) and later, where the constant exists; older
        // versions get FLAG_UPDATE_CURRENT alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
