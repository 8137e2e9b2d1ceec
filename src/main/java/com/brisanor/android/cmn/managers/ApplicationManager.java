package com.brisanor.android.cmn.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

/**
 * Application-wide state: the application context, the current activity, whether the
 * application is in the foreground, and the forced full resync flag.
 */
public class ApplicationManager {

    /** The cache folder that issue downloads wait in until they are unpacked. */
    public static final String DOWNLOADS_DIR_NAME = "downloads";

    private static ApplicationManager instance;

    private Context applicationContext;
    private Activity currentActivity;
    private boolean applicationInForeground;
    private boolean forceFullResync;

    public static ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Must be set before isPhone, getPublicationsDirPath or deleteUnnecessaryData, since each of
     * these dereferences it.
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void activityResumed() {
        applicationInForeground = true;
    }

    /**
     * Activities are not counted, so any pause marks the app as background until the next resume.
     */
    public void activityPaused() {
        applicationInForeground = false;
    }

    public boolean isApplicationInForeground() {
        return applicationInForeground;
    }

    public boolean getForceFullResync() {
        return forceFullResync;
    }

    public void setForceFullResync(boolean forceFullResync) {
        this.forceFullResync = forceFullResync;
    }

    /**
     * A screen smaller than the large size class counts as a phone.
     */
    public boolean isPhone() {
        // Masks screenLayout down to its size class. Small and normal fall below large and count
        // as phones; large and xlarge do not.
        int size = applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The folder under which each publication's files are kept.
     */
    public String getPublicationsDirPath() {
        return new File(applicationContext.getFilesDir(), "publications").getAbsolutePath();
    }

    /**
     * Removes what earlier runs left in the temporary places: the text search database copies
     * in the external cache and the issue downloads that were not unpacked.
     */
    public void deleteUnnecessaryData() {
        deleteRecursively(new File(applicationContext.getCacheDir(), DOWNLOADS_DIR_NAME));
        // Null when external storage is unavailable, and then the db folder is skipped.
        File cacheDir = applicationContext.getExternalCacheDir();
        if (cacheDir != null) {
            deleteRecursively(new File(cacheDir, "db"));
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursively(File file) {
        // Null for a plain file or an unlistable folder, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Runs after the children are gone, since a folder that still has contents cannot be
        // deleted. A failed delete is ignored.
        file.delete();
    }
}
