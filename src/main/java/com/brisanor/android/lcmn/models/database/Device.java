/*
 * Marks this device's server record as a sync entity with no fields beyond the base ones, and
 * gives the installation a random identifier kept in private preferences.
 */
package com.brisanor.android.lcmn.models.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisanor.android.cmn.managers.ApplicationManager;

import java.util.UUID;

/**
 * This device's record on the content server.
 */
public class Device extends BasicSyncEntity {

    private static final String PREFERENCES_NAME = "device";
    private static final String KEY_DEVICE_IDENTIFIER = "device_identifier";

    public Device() {
    }

    public static String getSyncElementIdentifier() {
        return "device";
    }

    /**
     * The identifier of this installation: made on first use and kept in the preferences.
     */
    public static String getDeviceIdentifier() {
        SharedPreferences preferences = ApplicationManager.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String identifier = preferences.getString(KEY_DEVICE_IDENTIFIER, null);
        // The first call creates a random UUID and stores it; later calls read it back, so the
        // value lasts until the app's data is cleared. apply writes it in the background.
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_IDENTIFIER, identifier).apply();
        }
        return identifier;
    }
}
